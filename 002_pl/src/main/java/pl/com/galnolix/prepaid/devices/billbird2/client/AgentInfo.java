/*
 * JAXB mapping of the agentInfo XML type, holding header and footer lines, retailer address and
 * number, a result code, an exclusion string and a numeric revision. Field access means JAXB reads
 * and writes the protected fields directly and skips the accessors. propOrder fixes the element
 * order on output. Every value except revision is a String, passed through unchanged with no
 * parsing or checks.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agentInfo", propOrder = { "excl", "footerLines", "headerLines", "resultCode", "retailerAddress",
		"retailerNumber", "revision" })
public class AgentInfo {

	protected String excl;
	protected String footerLines;
	protected String headerLines;
	protected String resultCode;
	protected String retailerAddress;
	protected String retailerNumber;
	// Primitive long, so a missing element leaves the value at 0, which cannot be told apart from
	// an explicit 0.
	protected long revision;

	public String getExcl() {
		return excl;
	}

	public void setExcl(String value) {
		this.excl = value;
	}

	public String getFooterLines() {
		return footerLines;
	}

	public void setFooterLines(String value) {
		this.footerLines = value;
	}

	public String getHeaderLines() {
		return headerLines;
	}

	public void setHeaderLines(String value) {
		this.headerLines = value;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String value) {
		this.resultCode = value;
	}

	public String getRetailerAddress() {
		return retailerAddress;
	}

	public void setRetailerAddress(String value) {
		this.retailerAddress = value;
	}

	public String getRetailerNumber() {
		return retailerNumber;
	}

	public void setRetailerNumber(String value) {
		this.retailerNumber = value;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long value) {
		this.revision = value;
	}

}
