/*
 * Edits one card format in place and keeps the last accepted mask so that edits can be rolled
 * back. setFormatMask writes straight into the wrapped format, acceptChanges takes a fresh
 * snapshot of its mask, and cancelChanges writes that snapshot back. The code, date and discount
 * getters pass the call on to the format and turn a CustomerInvalidParameterException into a
 * fallback value.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Implementacja edytora formatu karty klienta
 *
 *
 */
class TCustomerCardFormatEditor implements ICustomerCardFormatEditor {
	private ICustomerCardFormat custCF = null;
	private boolean Modified = false;
	/**
	 * Never assigned in this class, so getCardCodeTypeDef returns null.
	 */
	private IPropertyEnumDef typeDef = null;
	private ICustomerCardFormat.ICardFormatMask savedMask = null;
	/**
	 * Konstruktor edytora
	 * @param custCF - edytowany format karty
	 */
	TCustomerCardFormatEditor(ICustomerCardFormat custCF) {
		this.custCF = custCF;
		// Snapshot taken at construction from duplicate(false); calling cancelChanges before any
		// acceptChanges restores this mask.
		this.savedMask = custCF.duplicate(false).getFormatMask();
	}

	@Override
	public void setFormatMask(ICustomerCardFormat.ICardFormatMask formatMask) throws ECustomerEditingException {
		try {
			custCF.setFormatMask(formatMask);
		} catch (CustomerInvalidParameterException e) {
			// A rejected mask is rethrown as CARD_MASK_ERROR with the original cause attached.
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.CARD_MASK_ERROR, e);
		}
	}

	@Override
	public ICustomerCardFormat.ICardFormatMask getFormatMask() {
		return custCF.getFormatMask();
	}

	@Override
	public IPropertyEnumDef getCardCodeTypeDef() {
		return typeDef;
	}

	@Override
	public boolean isCustomerCodeAvailable() {
		return custCF.isCustomerCodeAvailable();
	}

	@Override
	public String getCustomerCode(String cardCode) {
		try {
			return custCF.getCustomerCode(cardCode);
		} catch (CustomerInvalidParameterException e) {
		}
		// A card code the format cannot read yields an empty string instead of an exception.
		return new String("");
	}

	@Override
	public boolean isValidUntilDateAvailable() {
		return custCF.isValidUntilDateAvailable();
	}

	@Override
	public IDateTime getValidUntilDate(String cardCode) {
		try {
			return custCF.getValidUntilDate(cardCode);
		} catch (CustomerInvalidParameterException e) {
		}
		// A card code the format cannot read yields a default date from the factory.
		return TDateTimeFactory.createDateTime();
	}

	@Override
	public boolean isDiscountLevelAvailable() {
		return custCF.isDiscountLevelAvailable();
	}

	@Override
	public int getDiscountLevel(String cardCode) {
		try {
			return custCF.getDiscountLevel(cardCode);
		} catch (CustomerInvalidParameterException e) {
		}
		// -1 stands for a card code from which no discount level could be read.
		return -1;
	}

	/**
	 * The format itself is changed by setFormatMask; cancelling restores the last accepted mask,
	 * accepting records the current mask as accepted.
	 */
	@Override
	public void cancelChanges() {
		try {
			custCF.setFormatMask(savedMask);
		} catch (CustomerInvalidParameterException e) {
		}
		Modified = false;
	}

	@Override
	public void acceptChanges() throws ECustomerEditingException {
		savedMask = custCF.duplicate(false).getFormatMask();
		// isModified therefore reports whether an accept happened since the last cancel, not
		// whether the mask differs from the saved one.
		Modified = true;
	}

	@Override
	public boolean isModified() {
		return Modified;
	}

}
