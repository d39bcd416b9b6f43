/*
 * Models one VAT rate with a storage identifier, deleted and read-only flags, and either a
 * percentage value or a tax-free state. It converts between net, gross and VAT amounts, and asUdr
 * and setWriteResult carry it to and from storage records.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IVatRate {

	UdrIdentifier getId();
	boolean isDeleted();
	boolean isReadOnly();
	
	String getName();
	boolean isTaxFree();	
	
	INumber getNumericValue();
	/**
	 * Rate as a fraction for multiplying amounts, such as 0.23 for 23.
	 */
	INumber getNumericValueAsHundredth();
	
	void setTaxFree(boolean taxFree);
	void setNumericValue(INumber anumber) throws VatRateInvalidParameterException;

	INumber computeNettoFrom(INumber anumber);
	INumber computeBruttoFrom(INumber anumber);
	INumber computeVatFromBrutto(INumber anumber);
	INumber computeVatFromNetto(INumber anumber);
	
	void fromString(String avalue) throws VatRateInvalidParameterException;
	int compareTo(IVatRate avatrate);
	IVatRate duplicate(boolean copyId);	
	UdrStruct asUdr();
	void setWriteResult(UdrStruct aDbStruct) throws UdrException;
	
	String getExternalId();
	void setExternalId(String aExternalId);
}
