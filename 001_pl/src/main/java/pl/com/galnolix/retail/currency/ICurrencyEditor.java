/*
 * Editing contract for one currency's fields, in which the setters for name, code, rate and
 * external ID can refuse a value with CurrencyActionException. Edits end with acceptChanges, which
 * can fail with CurrencyInvalidParameterException, or with cancelChanges.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrencyEditor {
	String getName();
	void setName(String name) throws CurrencyActionException;
	String getCode();
	void setCode(String code) throws CurrencyActionException;
	String getAbbreviation();
	void setAbbreviation(String abbr);
	INumber getRate();
	void setRate(INumber rate) throws CurrencyActionException;
	boolean isChangePayoutAllowed();
	void setChangePayoutAllowed(boolean allowed);
	
	void cancelChanges();
	void acceptChanges() throws CurrencyInvalidParameterException;
	boolean isModified();
	
	boolean isExternalIdSupported();
	String getExternalId();
	void setExternalId(String externalId) throws CurrencyActionException;
}
