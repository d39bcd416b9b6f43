/*
 * Immutable holder of one customer card's code, customer code, optional expiry date and account
 * ids, filled either from separate values or from an ICustomerCard. Expiry is optional and is
 * reported through isValidUntil as a null check.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCustomerCardInfo implements ICustomerCardInfo {

	private String      locCardCode = "";
	private String      locCustomerCode = "";
	private IDateTime   locValidUntil = null;
	private UdrIdentifier  locAccountId = null;
	private UdrIdentifier  locAccountMotherId = null;
	
	/**
	 * Builds an instance without account data, so both account id getters return null.
	 */
	TCustomerCardInfo(String pCardCode, String pCustomerCode, IDateTime pValidUntil) {
		super();
		this.locCardCode = pCardCode;
		this.locCustomerCode = pCustomerCode;
		this.locValidUntil = pValidUntil;
	}

	public TCustomerCardInfo(ICustomerCard pCard) {
		super();
		// new String gives this object its own String instances; a card returning null for either
		// code would cause a NullPointerException here.
		this.locCardCode = new String(pCard.getCardCode());
		this.locCustomerCode = new String(pCard.getCustomerCode());
		// The expiry is duplicated only when the card has one; otherwise it stays null and
		// isValidUntil returns false.
		if (pCard.isValidUntil()) this.locValidUntil = pCard.getValidUntil().duplicate(); 
		this.locAccountId = pCard.getAccountId();
		this.locAccountMotherId = pCard.getAccountMotherId();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getCardCode()
	 */
	public String getCardCode() {
		return locCardCode;
	}
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getCustomerCode()
	 */
	public String getCustomerCode() {
		return locCustomerCode;
	}
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getValidUntil()
	 */
	public IDateTime getValidUntil() {
		return locValidUntil;
	}
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#isValidUntil()
	 */
	public boolean isValidUntil() {
		// A null expiry date is read as "no expiry".
		if (this.locValidUntil==null) 
			return false;
		else
			return true;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getCustomerAccountId()
	 */
	public UdrIdentifier getCustomerAccountId() {
		return this.locAccountId;
	}
	public UdrIdentifier getCustomerAccountMotherId() {
		return this.locAccountMotherId;
	}
}
