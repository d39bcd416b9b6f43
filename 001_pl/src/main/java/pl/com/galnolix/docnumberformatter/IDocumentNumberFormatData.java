/*
 * Carries the values that TDocumentNumberFormatter.createDocumentNumber puts into a format's
 * backslash placeholders. Numeric setters take int but getters return Integer, so a null result
 * leaves that placeholder untouched in the output.
 */
package pl.com.galnolix.docnumberformatter;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IDocumentNumberFormatData {
	public void setDocumentCounter(int value);
	public Integer getDocumentCounter();
	public void setDocumentCounterByMag(int value);
	public Integer getDocumentCounterByMag();
	public void setDocumentDate(IDateTime value);
	public IDateTime getDocumentDate();
	public void setReceiptSystemNumber(int value);
	public Integer getReceiptSystemNumber();
	public void setPosNumber(int value);
	public Integer getPosNumber();
	public void setShopNumber(int value);
	public Integer getShopNumber();
	public void setComment(String value);
	public String getComment();
	/**
	 * If this value is non-empty and the format contains \Z, it replaces the whole formatted
	 * number.
	 */
	public void setCustomerDocumentNumber(String value);
	public String getCustomerDocumentNumber();
}
