/*
 * Holds document-number values for the formatter in plain fields, most starting as null so that
 * unset values skip their placeholders; setDocumentDate stores the result of duplicate() rather
 * than the given object.
 */
package pl.com.galnolix.docnumberformatter;

import pl.com.galnolix.utilities.datetime.IDateTime;

class TNumberFormatData implements IDocumentNumberFormatData {
	/**
	 * A null comment makes the formatter replace \B with an empty string.
	 */
	private String locComment = null;
	private Integer locDocumentCounter = null;
	private Integer locDocumentCounterByMag = null;
	private IDateTime locDocumentDate = null;
	private Integer locPosNumber = null;
	private Integer locReceiptSystemNumber = null;
	private Integer locShopNumber = null;
	/**
	 * Starts empty rather than null; the formatter treats an empty value like null and only strips
	 * the \Z marker.
	 */
	private String locDocumentNumber = "";

	@Override
	public void setCustomerDocumentNumber(String value) {
		locDocumentNumber = value;
	}

	@Override
	public String getCustomerDocumentNumber() {
		return locDocumentNumber;
	}

	@Override
	public String getComment() {
		return locComment;
	}

	@Override
	public void setComment(String value) {
		locComment = value;
	}

	@Override
	public Integer getDocumentCounter() {
		return locDocumentCounter;
	}

	@Override
	public void setDocumentCounter(int value) {
		// Once set, getDocumentCounter stays non-null, so the formatter fills the \N placeholders.
		locDocumentCounter = new Integer(value);
	}

	@Override
	public Integer getDocumentCounterByMag() {
		return locDocumentCounterByMag;
	}

	@Override
	public void setDocumentCounterByMag(int value) {
		locDocumentCounterByMag = new Integer(value);
	}

	@Override
	public IDateTime getDocumentDate() {
		return locDocumentDate;
	}

	@Override
	public void setDocumentDate(IDateTime value) {
		// The value is dereferenced, so a null date throws here instead of being stored.
		locDocumentDate = value.duplicate();
	}

	@Override
	public Integer getPosNumber() {
		return locPosNumber;
	}

	@Override
	public void setPosNumber(int value) {
		locPosNumber = new Integer(value);
	}	
	
	@Override
	public Integer getReceiptSystemNumber() {
		return locReceiptSystemNumber;
	}

	@Override
	public void setReceiptSystemNumber(int value) {
		locReceiptSystemNumber = new Integer(value);
	}

	@Override
	public Integer getShopNumber() {
		return locShopNumber;
	}

	@Override
	public void setShopNumber(int value) {
		locShopNumber = new Integer(value);
	}	
}
