/*
 * Presents one customer's cards as an editable list. Index reads go straight to the customer's
 * card. Edits go through card editor wrappers. Deletion removes an unsaved card or disables a
 * saved one. Data source flags decide whether an existing card may be opened for editing, whether
 * a new card may be added, and whether account data is attached to new cards. A new card takes its
 * account id and type from the customer when only one account is allowed and the customer has
 * exactly one. The list's modified flag is held here and changes only through acceptChanges and
 * cancelChanges, not through card edits.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TCustomerCardListEditor implements ICustomerCardListEditor {

	/**
	 * Customer whose cards are listed; every index-based method dereferences it, so it must be set
	 * before any call.
	 */
	private ICustomer cust = null;
	/**
	 * Set to true only by acceptChanges and to false only by cancelChanges; editing, adding or
	 * deleting cards never changes it.
	 */
	private boolean locIsModified;
	/**
	 * Used only when createNewItemEditor asks the factory to build a fresh card.
	 */
	private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
	/**
	 * Supplies the permission and feature flags and the card code existence check used by both
	 * editor wrappers.
	 */
	private ICustomerListEditor.ICustomerDataSource locCustDs = null;

	TCustomerCardListEditor(ICustomer aCust, ICustomerCardFormatListEditor.ICustomerCardFormatDs aCardFmtDs, ICustomerListEditor.ICustomerDataSource aCustDs) {
		cust = aCust;
		locCardFmtDs = aCardFmtDs;
		locCustDs = aCustDs;
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public ICustomerCardEditor getItemEditor(final int index) throws ECustomerEditingException {
		// Valid indices run from 0 to count minus one; with 2 cards, index 2 skips this block and
		// reaches the WRONG_CUSTOMER_CARD_LIST_INDEX throw at the end.
		if(index >= 0 && index < cust.getCardCount()) {
			try {
				// When card editing is disallowed, an unsaved card (null id) can still be opened;
				// a saved card is refused unless customer accounts are supported.
				if(!locCustDs.isCardEditAllowed()) {
					ICustomerCard card = cust.getCard(index);
					if(!locCustDs.isSupportCustomerAccounts() && !card.getId().isNull()) {
						throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_EDIT_NOT_ALLOWED);
					}
				}				
				// The field initializers run when the wrapper is built, so exceptions from getCard
				// and the factory surface here and are caught below. Most calls forward to the
				// factory editor, but saved state, account id, valid-from, card type, account name
				// and id go straight to the card object.
				ICustomerCardEditor e = new ICustomerCardEditor() {
					ICustomerCard custCard = cust.getCard(index);
					ICustomerCardEditor custE = TCustomersFactory.createCustomerCardEditor(custCard, cust, index);
					
					@Override
					public void acceptChanges() throws ECustomerEditingException {
						custE.acceptChanges();
					}

					@Override
					public void cancelChanges() {
						custE.cancelChanges();						
					}

					@Override
					public String getCardCode() {
						return custE.getCardCode();
					}

					@Override
					public String getCustomerCode() {
						return custE.getCustomerCode();
					}

					@Override
					public int getDiscountLevel() {
						return custE.getDiscountLevel();
					}

					@Override
					public IDateTime getValidUntil() {
						return custE.getValidUntil();
					}

					@Override
					public boolean isDisabled() {
						return custE.isDisabled();
					}

					@Override
					public boolean isModified() {
						return custE.isModified();
					}

					@Override
					public void setCardCode(String aCode) {
						custE.setCardCode(aCode);
					}

					@Override
					public void setValidUntil(IDateTime aValidUntil) {
						custE.setValidUntil(aValidUntil);
					}

					@Override
					public void setDisabled(boolean aDisabled) {
						custE.setDisabled(aDisabled);
					}

					@Override
					public int getAccountType() {
						return custE.getAccountType();
					}

					@Override
					public void setAccountType(int aAccountType) {
						custE.setAccountType(aAccountType);
					}

					@Override
					public boolean isCardSaved() {
						// A card counts as saved once its id is not the null identifier;
						// deleteItem uses the same test.
						return !custCard.getId().isNull(); 
					}

					@Override
					public void setAccountId(UdrIdentifier aIdentifier) {
						// Writes the account id to the card itself; the new-card wrapper routes
						// the same call through its editor instead.
						custCard.setAccountId(aIdentifier);						
					}

					@Override
					public UdrIdentifier getAccountId() {
						return custCard.getAccountId();
					}

					@Override
					public void setValidFrom(IDateTime aValidFrom) {
						custCard.setValidFrom(aValidFrom);						
					}

					@Override
					public boolean checkCardCodeIsExists(String aCode, IDateTime aValidFrom, IDateTime aValidUntil) throws Exception {
						// Delegates to the data source, so the answer does not depend on which
						// card this editor wraps.
						return locCustDs.checkCardCodeIsExists(aCode, aValidFrom, aValidUntil);
					}

					@Override
					public void setCardType(int aCardType) {
						custCard.setCardType(aCardType);						
					}

					@Override
					public int getCardType() {
						return custCard.getCardType();
					}

					@Override
					public void setAccountName(String aAccountName) {
						custCard.setAccountName(aAccountName);
					}

					@Override
					public UdrIdentifier getId() {
						return custCard.getId();
					}
				};
				
				return e;
			} catch (ECustomerException ex) {
				// Any ECustomerException from the permission check or from building the wrapper is
				// reported as an editor creation error.
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_EDITOR_CREATION_ERROR);
			}
		}
		throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.WRONG_CUSTOMER_CARD_LIST_INDEX);
	}

	@Override
	public void deleteItem(int index) throws ECustomerEditingException {
		if(index >= 0 && index < cust.getCardCount()) {
			try {
				ICustomerCard c = cust.getCard(index);
				// A card with a null id was never saved, so it is removed from the customer
				// outright.
				if(c.getId().isNull()) {
					cust.removeCard(index);					
				}
				else {
					// A saved card is kept, marked disabled and, when accounts are supported,
					// stamped with the current date-time as its invalidation.
					c.setDisabled(true);
					if(isSupportCustomerAccount()){
						c.setInvalidate(TDateTimeFactory.createDateTime());
					}
					// Stores the changed card back at the same index.
					cust.setCard(index, c);
				}				
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_DETELETION_ERROR,e);
			}
		}
		else {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.WRONG_CUSTOMER_CARD_LIST_INDEX);
		}
	}

	@Override
	public boolean isModified() {
		return locIsModified;
	}

	@Override
	public void acceptChanges() {
		// Records acceptance for the list only; each card's changes are accepted through its own
		// editor.
		locIsModified = true;
	}

	@Override
	public void cancelChanges() {
		locIsModified = false;
	}

	@Override
	public String getItemName(int index) throws ECustomerEditingException {
		// This initial value is never returned as is: it is replaced by the card code, or an
		// exception is thrown.
		String name = new String("");
		if(index >= 0 && index < cust.getCardCount()) {
			try {
				name = cust.getCard(index).getCardCode();
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_CODE_READ_ERROR);
			}
		}
		else {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.WRONG_CUSTOMER_CARD_LIST_INDEX);
		}
		return name;
	}

	@Override
	public ICustomerCardEditor createNewItemEditor() throws ECustomerEditingException {
		// Adding is refused only when editing is disallowed, accounts are unsupported and the
		// customer already has a card. With 0 cards, the first card can always be added.
		if(!locCustDs.isCardEditAllowed() && !locCustDs.isSupportCustomerAccounts() && cust.getCardCount() > 0) {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_ADD_NOT_ALLOWED);
		}
		// The initializers run in order: account id, then account type, then a new card built from
		// these values, then an editor for that card and customer with no index.
		ICustomerCardEditor e = new ICustomerCardEditor() {
			UdrIdentifier accountId = getAccountIdFromCustomer(); 
			Integer accountLevel = getAccounttType();
			// accountId is null when accounts are unsupported; accountLevel is the boxed int from
			// getAccounttType, 0 unless a single account supplies a type.
			ICustomerCard custCard = TCustomersFactory.createCustomerCard(locCardFmtDs, accountLevel, accountId, true);
			ICustomerCardEditor custE = TCustomersFactory.createCustomerCardEditor(custCard, cust);
			
			@Override
			public void acceptChanges() throws ECustomerEditingException {
				custE.acceptChanges();
			}

			@Override
			public void cancelChanges() {
				custE.cancelChanges();
			}

			@Override
			public String getCardCode() {
				return custE.getCardCode();
			}

			@Override
			public String getCustomerCode() {
				return custE.getCustomerCode();
			}

			@Override
			public int getDiscountLevel() {
				return custE.getDiscountLevel();
			}

			@Override
			public IDateTime getValidUntil() {
				return custE.getValidUntil();
			}

			@Override
			public boolean isDisabled() {
				return custE.isDisabled();
			}

			@Override
			public boolean isModified() {
				return custE.isModified();
			}

			@Override
			public void setCardCode(String aCode) {
				custE.setCardCode(aCode);
			}

			@Override
			public void setValidUntil(IDateTime aValidUntil) {
				custE.setValidUntil(aValidUntil);
			}

			@Override
			public void setDisabled(boolean aDisabled) {
				custE.setDisabled(aDisabled);
			}

			@Override
			public int getAccountType() {
				return custE.getAccountType();
			}

			@Override
			public void setAccountType(int aAccountType) {
				custE.setAccountType(aAccountType);
			}

			@Override
			public void setAccountId(UdrIdentifier aIdentifier) {
				// Unlike the existing-card wrapper, the account id here goes through the editor
				// rather than directly to the card.
				custE.setAccountId(aIdentifier);
			}

			@Override
			public boolean isCardSaved() {
				return !custCard.getId().isNull(); 
			}

			@Override
			public UdrIdentifier getAccountId() {
				return custCard.getAccountId();
			}

			@Override
			public void setValidFrom(IDateTime aValidFrom) {
				custCard.setValidFrom(aValidFrom);
			}

			@Override
			public boolean checkCardCodeIsExists(String aCode, IDateTime aValidFrom, IDateTime aValidUntil) throws Exception {
				return locCustDs.checkCardCodeIsExists(aCode, aValidFrom, aValidUntil);
			}

			@Override
			public void setCardType(int aCardType) {
				custCard.setCardType(aCardType);
			}

			@Override
			public int getCardType() {
				return custCard.getCardType();
			}

			@Override
			public void setAccountName(String aAccountName) {
				custCard.setAccountName(aAccountName);				
			}

			@Override
			public UdrIdentifier getId() {
				return custCard.getId();
			}
		};
		
		return e;
	}

	/**
	 * Returns null when accounts are unsupported. Returns the sole account's id when only one
	 * account is allowed and the customer has exactly one. Otherwise it returns a null identifier.
	 * If an ECustomerException occurs, the stack trace is printed and null is returned, because
	 * the assignment is the last step.
	 */
	private UdrIdentifier getAccountIdFromCustomer() {
		UdrIdentifier identifier = null;
		if(locCustDs.isSupportCustomerAccounts()) {
			try {
				if(!locCustDs.isSupportMultipleCustomerAccounts() && cust.getAccoountCount() == 1) {
					identifier = cust.getAccount(0).getId();
				}
				else {
					identifier = TUdrIdFactory.createIdFactory().createNullIdentifier();	
				}
			} catch (ECustomerException e) {
				e.printStackTrace();
			}
		}
		return identifier;
	}
	
	/**
	 * Uses the same condition as getAccountIdFromCustomer: returns the sole account's type,
	 * otherwise 0, and also 0 after a printed ECustomerException.
	 */
	private Integer getAccounttType() {
		int accountType = 0;
		if(locCustDs.isSupportCustomerAccounts()) {
			try {
				if(!locCustDs.isSupportMultipleCustomerAccounts() && cust.getAccoountCount() == 1) {
					accountType = cust.getAccount(0).getAccountType();
				}
			} catch (ECustomerException e) {
				e.printStackTrace();
			}
		}
		return accountType;
	}

	/**
	 * These feature flags are forwarded unchanged from the data source.
	 */
	@Override
	public boolean isMultipleCustomerCardSupported() {
		return locCustDs.isMultipleCustomerCardSupported();
	}

	@Override
	public boolean isSupportCustomerAccount() {
		return locCustDs.isSupportCustomerAccounts();
	}

	@Override
	public boolean isSupportDiscountRule() {
		return locCustDs.isSupportDiscountRule();
	}

	@Override
	public boolean isSupportMultipleCustomerAccounts() {
		return locCustDs.isSupportMultipleCustomerAccounts();
	}

	/**
	 * Unlike getItemName, these index-based getters do no range check; exceptions from getCard
	 * reach the caller.
	 */
	@Override
	public String getCardCode(int index) throws ECustomerException {
		return new String(cust.getCard(index).getCardCode());
	}

	@Override
	public int getCount() {
		return cust.getCardCount();
	}

	@Override
	public String getCustomerCode(int index) throws ECustomerException {
		return new String(cust.getCard(index).getCustomerCode());
	}

	@Override
	public int getDiscountLevel(int index) throws ECustomerException {
		return cust.getCard(index).getDiscountLevel();
	}

	@Override
	public IDateTime getValidUntil(int index) throws ECustomerException {
		return cust.getCard(index).getValidUntil();
	}

	@Override
	public boolean isInvalidDateFrom(int index) throws ECustomerException {
		return cust.getCard(index).isInvalidDateFrom();
	}

	@Override
	public boolean isDisabled(int index) throws ECustomerException {
		return cust.getCard(index).isDisabled();
	}

	@Override
	public boolean isDeleted(int index) throws ECustomerException {
		return cust.getCard(index).isDeleted();
	}

	@Override
	public boolean isInvalidated(int index) throws ECustomerException {
		return cust.getCard(index).isInvalidated();
	}

	@Override
	public boolean isDiscountLevel(int index) throws ECustomerException {
		return cust.getCard(index).isDiscountLevel();
	}

	@Override
	public boolean isValidUntil(int index) throws ECustomerException {
		return cust.getCard(index).isValidUntil();
	}

	@Override
	public int getCardType(int index) throws ECustomerException {
		return cust.getCard(index).getCardType();
	}

	@Override
	public UdrIdentifier getCardId(int index) throws ECustomerException {
		return cust.getCard(index).getId();
	}

	@Override
	public IDateTime getCardInvalidate(int index) throws ECustomerException {
		return cust.getCard(index).getInvalidate();
	}
}
