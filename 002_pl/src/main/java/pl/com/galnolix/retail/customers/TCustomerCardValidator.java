/*
 * Decides whether a customer card may be used, given either as an index into a card list editor or
 * as a card object. Each public method runs the same five checks in order: deleted, disabled,
 * invalidated, expired, then invalid valid-from. It stops at the first failing check. isValid
 * returns false, while isValidOrThrow throws a typed exception with a localized title and message.
 * The constructor flags act unevenly. The expiry-ignore flag skips the expiry check only for card
 * objects and the valid-from check only for list entries. Account support gates the valid-from
 * check only for list entries. A read failure prints its stack trace and yields false in both
 * forms.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TCustomerCardValidator implements ICustomerCard.ICustomerCardValidator {
	/**
	 * Consulted only by the list-editor form of the valid-from check.
	 */
	private boolean locIsSupportCustumerAccount = false;
	/**
	 * Skips the expiry check for card objects and the valid-from check for list entries.
	 */
	private boolean locCardExpireIgnore = false; 
		
	public TCustomerCardValidator(boolean aIsSupportCustumerAccount, boolean aCardExpireIgnore) {
		locIsSupportCustumerAccount = aIsSupportCustumerAccount;
		locCardExpireIgnore = aCardExpireIgnore;
	}

	@Override
	public boolean isValid(ICustomerCardListEditor aCardListEditor, int index) {
		boolean result = true;
		try {			
			if(checkIsDeleted(aCardListEditor, index)) {
				return false;
			}
			if(checkIsDisabled(aCardListEditor, index)) {
				return false;
			}
			if(checkIsInvalidated(aCardListEditor, index)) {
				return false;
			}
			if(checkIsInvalidValidUntil(aCardListEditor, index)) {
				return false;
			}
			if(checkIsInvalidDateFrom(aCardListEditor, index)) {
				return false;
			}			
		} catch (ECustomerException e) {
			// A failed read makes the card invalid instead of propagating.
			e.printStackTrace();
			result = false;
		}	
		return result;
	}
	
	@Override
	public boolean isValidOrThrow(ICustomerCardListEditor aCardListEditor, int index) throws ECustomerCardException {
		boolean result = true;
		try {
			if(checkIsDeleted(aCardListEditor, index)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.DELETED, 
						Messages.getInstance().getString("TCustomerCardValidator.Wybrana_karta_jest_usnieta"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_usunietej_karty")); //$NON-NLS-1$
			}
			if(checkIsDisabled(aCardListEditor, index)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.DISABLED, 
						Messages.getInstance().getString("TCustomerCardValidator.Wybrana_karta_jest_zablokowana"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_zablokowanej_karty")); //$NON-NLS-1$
			}
			if(checkIsInvalidated(aCardListEditor, index)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.INVALIDATED, 
						Messages.getInstance().getString("TCustomerCardValidator.Wybrana_karta_jest_uniewazniona"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.NIe_mozna_przypisac_uniewaznionej_karty")); //$NON-NLS-1$
			}
			if(checkIsInvalidValidUntil(aCardListEditor, index)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.INVALIDUNTIL, 
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_karty"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Uplynal_termin_waznosci_karty_wybierz_inna_karte")); //$NON-NLS-1$
			}
			if(checkIsInvalidDateFrom(aCardListEditor, index)) {
				// Reuses the expiry exception type for a bad valid-from date; only the message
				// tells the two apart.
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.INVALIDUNTIL, 
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_karty"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Data_waznosci_karty_jest_nie_prawidlowa")); //$NON-NLS-1$
			}			
		} catch (ECustomerException e) {
			// After a read failure nothing is thrown; the method returns false, so callers must
			// check the result too.
			e.printStackTrace();
			result = false;
		}	
		return result;
	}

	@Override
	public boolean isValid(ICustomerCard card) {
		boolean result = true;
		try {			
			if(checkIsDeleted(card)) {
				return false;
			}
			if(checkIsDisabled(card)) {
				return false;
			}
			if(checkIsInvalidated(card)) {
				return false;
			}
			if(checkIsInvalidValidUntil(card)) {
				return false;
			}
			if(checkIsInvalidDateFrom(card)) {
				return false;
			}			
		} catch (ECustomerException e) {
			e.printStackTrace();
			result = false;
		}	
		return result;
	}

	@Override
	public boolean isValidOrThrow(ICustomerCard card) throws ECustomerCardException {
		boolean result = true;
		try {
			if(checkIsDeleted(card)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.DELETED, 
						Messages.getInstance().getString("TCustomerCardValidator.Wybrana_karta_jest_usnieta"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_usunietej_karty")); //$NON-NLS-1$
			}
			if(checkIsDisabled(card)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.DISABLED, 
						Messages.getInstance().getString("TCustomerCardValidator.Wybrana_karta_jest_zablokowana"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_zablokowanej_karty")); //$NON-NLS-1$
			}
			if(checkIsInvalidated(card)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.INVALIDATED, 
						Messages.getInstance().getString("TCustomerCardValidator.Wybrana_karta_jest_uniewazniona"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.NIe_mozna_przypisac_uniewaznionej_karty")); //$NON-NLS-1$
			}
			if(checkIsInvalidValidUntil(card)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.INVALIDUNTIL, 
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_karty"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Uplynal_termin_waznosci_karty_wybierz_inna_karte")); //$NON-NLS-1$
			}
			if(checkIsInvalidDateFrom(card)) {
				throw new ECustomerCardException(ECustomerCardException.ECustomerCardExceptionType.INVALIDUNTIL, 
						Messages.getInstance().getString("TCustomerCardValidator.Nie_mozna_przypisac_karty"),  //$NON-NLS-1$
						Messages.getInstance().getString("TCustomerCardValidator.Data_waznosci_karty_jest_nie_prawidlowa")); //$NON-NLS-1$
			}			
		} catch (ECustomerException e) {
			e.printStackTrace();
			result = false;
		}	
		return result;
	}
	
	private boolean checkIsInvalidValidUntil(ICustomerCardListEditor aCardListEditor, int index) throws ECustomerException {
		boolean result = true;
		try {
			// The threshold is the start of tomorrow: a card with a valid-until date is expired
			// when that date is before it. A date of yesterday fails, while tomorrow or later
			// passes. Any exception, such as a missing date, makes this return false, so the card
			// is not treated as expired.
			IDateTime datTime = TDateTimeFactory.createDateTime().asDateOnly();
			datTime.addDays(1);
			result = aCardListEditor.isValidUntil(index) && aCardListEditor.getValidUntil(index).compareTo(datTime) < 0;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private boolean checkIsInvalidValidUntil(ICustomerCard card) throws ECustomerException {
		boolean result = true;
		try {
			// Only the card-object form honours the expiry-ignore flag; the list form always
			// checks expiry.
			if(locCardExpireIgnore) {
				return false;
			}
			IDateTime datTime = TDateTimeFactory.createDateTime().asDateOnly();
			datTime.addDays(1);
			result = card.isValidUntil() && card.getValidUntil().compareTo(datTime) < 0;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}		
		
	private boolean checkIsInvalidDateFrom(ICustomerCardListEditor aCardListEditor, int index) throws ECustomerException {
		// For list entries, the valid-from check runs only with account support and without the
		// expiry-ignore flag.
		if(!locIsSupportCustumerAccount) {
			return false;
		}
		if(locCardExpireIgnore) {
			return false;
		}
		return aCardListEditor.isInvalidDateFrom(index);
	}

	private boolean checkIsInvalidDateFrom(ICustomerCard card) throws ECustomerException {
		// For card objects, the valid-from check always runs, whatever the constructor flags.
		return card.isInvalidDateFrom();
	}

	private boolean checkIsInvalidated(ICustomerCardListEditor aCardListEditor, int index) throws ECustomerException {		
		return aCardListEditor.isInvalidated(index);
	}	

	private boolean checkIsInvalidated(ICustomerCard card) throws ECustomerException {		
		return card.isInvalidated();
	}	

	private boolean checkIsDisabled(ICustomerCardListEditor aCardListEditor, int index) throws ECustomerException {		
		return aCardListEditor.isDisabled(index);
	}

	private boolean checkIsDisabled(ICustomerCard card) throws ECustomerException {		
		return card.isDisabled();
	}
	
	private boolean checkIsDeleted(ICustomerCardListEditor aCardListEditor, int index) throws ECustomerException {		
		return aCardListEditor.isDeleted(index);
	}
	
	private boolean checkIsDeleted(ICustomerCard card) throws ECustomerException {		
		return card.isDeleted();
	}

}
