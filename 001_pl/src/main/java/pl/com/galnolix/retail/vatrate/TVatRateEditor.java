/*
 * Edits a duplicate of a VAT rate: each getter and setter works on the copy. acceptChanges writes
 * the value, the tax-free state and, when supported, the external id back into the original rate.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

class TVatRateEditor implements IVatRateEditor {

	
	private boolean locIsModified = false;
	private boolean locIsExternalIdSupported = false;
	private IVatRate tmpVr	= null;
	private IVatRate orgVr	= null;
	
	TVatRateEditor(IVatRate anItem, boolean aExternalIdSupported) {
		locIsExternalIdSupported = aExternalIdSupported;
		orgVr = anItem;
		// The copy keeps the identifier, so it stands for the same stored rate.
		tmpVr = orgVr.duplicate(true);
	}


	public String getName() {
		return new String(tmpVr.getName());
	}

	public boolean isTaxFree() {
		return tmpVr.isTaxFree();
	}

	public void setTaxFree(boolean avalue) {
		tmpVr.setTaxFree(avalue);
	}

	public INumber getNumericValue() {
		return tmpVr.getNumericValue();
	}
	
	public void setNumericValue(INumber anumber) throws VatRateInvalidParameterException {
		try {
			tmpVr.setNumericValue(anumber);
		} catch (VatRateInvalidParameterException e) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateEditor.Nieprawidlowa_wartosc_stawki_vat"), e);
		}
	}

	public void cancelChanges() {
		// nic tu nie trzeba robic ? - byc moze
	}

	/**
	 * The value is copied before the tax-free flag because a tax-free copy reports 0, so the
	 * original first gets 0 and then VAT_ZW; the reverse order would overwrite the flag.
	 * isModified turns true only once this succeeds.
	 */
	public void acceptChanges() throws VatRateActionException {
		try {
			orgVr.setNumericValue(tmpVr.getNumericValue());
		} catch (VatRateInvalidParameterException e) {
			throw new VatRateActionException(Messages.getInstance().getString("TVatRateEditor.Nieprawidlowa_wartosc_stawki_vat"), e);
		}
		orgVr.setTaxFree(tmpVr.isTaxFree());
		if ( locIsExternalIdSupported ) {
			orgVr.setExternalId(tmpVr.getExternalId());
		}
		locIsModified = true;
	}

	/**
	 * Sets the value by parsing text through the rate's fromString, rewrapping its error with the
	 * editor's message.
	 */
	public void setName(String avalue) throws VatRateInvalidParameterException {
		try {
			tmpVr.fromString(avalue);
		} catch (VatRateInvalidParameterException e) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateEditor.Nieprawidlowa_wartosc_stawki_vat"), e);
		}		
	}

	public boolean isModified() {
		return locIsModified;
	}
	
	public String getExternalId() {
		return tmpVr.getExternalId();
	}
	
	public boolean isExternalIdSupported() {
		return locIsExternalIdSupported;
	}
	
	public void setExternalId(String aValue) {
		tmpVr.setExternalId(aValue);		
	}
}
