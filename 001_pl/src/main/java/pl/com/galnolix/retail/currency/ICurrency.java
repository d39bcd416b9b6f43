/*
 * Contract for a single currency record. It covers identity and status flags, editable name, code,
 * abbreviation, rate and payout settings, and conversion of amounts to and from the default
 * currency. It also holds exchange-table data. asUdr and setWriteResult pass the record to and
 * from the UdrStruct storage layer, and duplicate copies it with or without its identifier.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrency {
	UdrIdentifier getId();
	boolean isDeleted();
	boolean isReadOnly();
	ICurrency duplicate(boolean withId);
	String getName();
	void setName(String name);
	String getCode();
	void setCode(String code);
	String getAbbreviation();
	void setAbbreviation(String abbr);
	INumber getRate();
	void setRate(INumber rate);
	boolean isDefaultCurrency();
	void setDefaultCurrency(boolean defaultCurrency);
	boolean isChangePayoutAllowed();
	void setChangePayoutAllowed(boolean changePayoutAllowed);
	INumber calculateToDefault(INumber arg);
	INumber calculateToOriginal(INumber arg);
	UdrStruct asUdr();
	void setWriteResult(UdrStruct result) throws UdrException;
	
	String getExternalId();
	void setExternalId(String externalId);
	
	boolean hasRateLog();
	void setHasRateLog(boolean res);

	IDateTime getTableDate();
	void setTableDate(IDateTime tableDate);
	
	String getSellTableNumber();
	void setSellTableNumber(String sellTableNumber);
}
