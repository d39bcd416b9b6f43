/*
 * Edits one customer card on behalf of a customer: the setters write straight into the wrapped
 * card, and acceptChanges then stores that card in the customer's list, either at a known index or
 * by appending it. The Modified flag only records whether the last accept reached a customer.
 */
package pl.com.galnolix.retail.customers;

import java.math.BigInteger;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCustomerCardEditor implements ICustomerCardEditor{
	
	private ICustomerCard custCard = null;
	private boolean Modified = false;
	private ICustomer cust = null;
	/**
	 * -1 means the card is new and acceptChanges appends it instead of replacing an existing
	 * entry.
	 */
	private int locCardIndex = -1; //nie jest istotny gdy edytowana jest nowa karta - dopisana na koniec
	
	
	TCustomerCardEditor( ICustomerCard custCard )
	{
		this.custCard = custCard;
	}
	
	TCustomerCardEditor( ICustomerCard custCard, ICustomer cust, int locCardIndex)
	{
		this.custCard = custCard;
		this.cust = cust;
		this.locCardIndex = locCardIndex;
	}
	
	@Override
	public UdrIdentifier getId() {
		return custCard.getId();
	}
	
	@Override
	public String getCardCode() {
		return custCard.getCardCode();
	}

	@Override
	public String getCustomerCode() {
		return custCard.getCustomerCode();
	}

	@Override
	public void setCardCode(String cardCode) {
		// Numeric codes are stored in canonical integer form, so "000123" becomes "123" and "+5"
		// becomes "5"; a code such as "12A" fails to parse and is passed on unchanged. The card
		// then re-resolves its format from the normalized code.
		String normalized = cardCode;
		try {
			normalized = new BigInteger(normalized).toString();
		} catch(NumberFormatException err) {
			// kod nienumeryczny - pozostaje bez zmian
		}
		custCard.setCardCode(normalized);	
	}

	@Override
	public IDateTime getValidUntil() {
		return custCard.getValidUntil();
	}

	@Override
	public int getDiscountLevel() {
		return custCard.getDiscountLevel();
	}

	@Override
	public boolean isDisabled() {
		return custCard.isDisabled();
	}

	@Override
	public void cancelChanges() {
		Modified = false;		
	}

	@Override
	public void acceptChanges() throws ECustomerEditingException{
		// Without a customer, nothing is written and Modified is set to false. If setCard or
		// addCard fails, the exception is wrapped and thrown before Modified is set, so the flag
		// keeps its previous value.
		if ( cust != null ){
			try {
				if ( locCardIndex != -1 )
					cust.setCard(locCardIndex, custCard);
				else
					cust.addCard(custCard);
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NONE, e);
			}
			Modified = true;
		} else 
			Modified = false;			
	}

	@Override
	public boolean isModified() {
		return Modified;
	}

	@Override
	public void setValidUntil(IDateTime date) {
		custCard.setValidUntil(date);	
	}

	@Override
	public void setDisabled(boolean disabled) {
		custCard.setDisabled(disabled);		
	}

	@Override
	public int getAccountType() {
		return custCard.getAccountType();
	}

	@Override
	public void setAccountType(int accountType) {
		custCard.setAccountType(accountType);
	}

	@Override
	public boolean isCardSaved() {
		// A card counts as saved once it has a non-null identifier; cards created with a null
		// identifier report false until one is assigned.
		return !custCard.getId().isNull();
	}

	@Override
	public void setAccountId(UdrIdentifier loc_accountId) {
		custCard.setAccountId(loc_accountId);
	}

	@Override
	public UdrIdentifier getAccountId() {
		return custCard.getAccountId();
	}

	@Override
	public void setValidFrom(IDateTime validFrom) {
		custCard.setValidFrom(validFrom);
	}

	@Override
	public boolean checkCardCodeIsExists(String cardCode, IDateTime validFrom,
			IDateTime validUntil) throws Exception {
		return false;
	}

	@Override
	public void setCardType(int cardType) {
		custCard.setCardType(cardType);
	}

	@Override
	public int getCardType() {
		return custCard.getCardType();
	}

	@Override
	public void setAccountName(String loc_accountName) {
		custCard.setAccountName(loc_accountName);
		
	}

}
