/*
 * Edits a working copy of a VAT rate: setters change only the copy until acceptChanges writes it
 * back, and isModified reports whether that has happened.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IVatRateEditor {
	String getName();
	void setName(String avalue) throws VatRateInvalidParameterException;
	boolean isTaxFree();
	void setTaxFree(boolean avalue);
	INumber getNumericValue();
	void setNumericValue(INumber anumber) throws VatRateInvalidParameterException;
	void cancelChanges();
	void acceptChanges() throws VatRateActionException;
	boolean isModified();
	
	String getExternalId();
	boolean isExternalIdSupported();
	void setExternalId(String aValue);
}
