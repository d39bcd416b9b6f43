/*
 * Keeps a VAT rate as one int in hundredths of a percent, with two negative markers for tax-free
 * and unset, and derives everything else from it. That int gives the display name, the percentage,
 * the fraction used for amount conversions and the order between rates. asUdr writes the same
 * fields that the record constructor reads, so a rate round-trips through storage.
 */
package pl.com.galnolix.retail.vatrate;

import java.math.BigDecimal;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVatRate implements IVatRate {

	private boolean IsDeleted = false;

	/**
	 * Sentinels below the valid range 0..9999: VAT_ZW marks tax-free and VAT_NULL an unset rate,
	 * and getNumericValue reports both as 0.
	 */
	private static final int VAT_ZW	 = -1;
	private static final int VAT_NULL = -2;

	/**
	 * Rate in hundredths of a percent, e.g. 2300 for 23%.
	 */
	private int	loc_vat	= VAT_NULL;
	private UdrIdentifier DbId = null; //musi byc zainicjalizowane!
	private String locExternalId = null;
	private boolean locIsZeroTechniczne = false;
	
	
	TVatRate() {
		DbId = UdrFactory.createNullIdentifier();
		IsDeleted = false;
	}

	/**
	 * "Value" is taken as the stored hundredths, and IsTaxFree overrides it with VAT_ZW. A failing
	 * field read is printed, and the fields not yet read keep their defaults.
	 */
	TVatRate(UdrStruct aDbStruct) {
		try {
			loc_vat = aDbStruct.getFieldBigDecimalValue("Value").intValue();
			if ( aDbStruct.getFieldBooleanValue("IsTaxFree") ) {
				loc_vat = VAT_ZW;
			}
			DbId = aDbStruct.getFieldIdentifierValue("VatRateId").duplicateUdr();
			IsDeleted = aDbStruct.getFieldBooleanValue("IsDeleted");
			if ( aDbStruct.hasField("ExternalId") ) {
				locExternalId = aDbStruct.getFieldStringValue("ExternalId");
			}
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}
	
	TVatRate(UdrIdentifier aDbIdentifier, INumber avalue, boolean aZeroTechniczne) {
		// Percentage to hundredths: 23 becomes 2300 and 7.5 becomes 750, with any further fraction
		// dropped.
		loc_vat = avalue.asBigDecimal().movePointRight(2).intValue();
		// The flag makes the rate tax-free over the value, as IsTaxFree does for a record.
		if ( aZeroTechniczne ) {
			loc_vat = VAT_ZW;
		}
		locIsZeroTechniczne = aZeroTechniczne;
		DbId = aDbIdentifier.duplicateUdr();
		IsDeleted = false;
	}
	
	
	
	/**
	 * Value holds loc_vat as it is, so a tax-free rate is written as -1 together with IsTaxFree
	 * true.
	 */
	public UdrStruct asUdr() {
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIdentifierValue("VatRateId", DbId.duplicateUdr());
		result.addBigDecimalValue("Value", new BigDecimal(loc_vat));
		result.addBooleanValue("IsTaxFree", (loc_vat==VAT_ZW)?new Boolean(true):new Boolean(false));
		result.addBooleanValue("IsDeleted", new Boolean(IsDeleted));
		result.addBooleanValue("IsReadOnly", new Boolean(false));
		result.addStringValue("Name", getName());
		if ( locExternalId!=null ) {
			result.addStringValue("ExternalId", new String(locExternalId));
		}
		return result;
	}
	
	public boolean isDeleted() {
		return IsDeleted;
	}
	
	/**
	 * Without aCopyId the copy keeps the null identifier from the no-argument constructor, so
	 * setWriteResult will adopt one later.
	 */
	public IVatRate duplicate(boolean aCopyId) {
		TVatRate result = new TVatRate();		
		result.IsDeleted = IsDeleted;
		result.loc_vat	 = loc_vat;
		result.locIsZeroTechniczne = locIsZeroTechniczne;
		if ( locExternalId!=null ) {
			result.locExternalId = new String(locExternalId);
		}
		if ( aCopyId ) {
			result.DbId		 = DbId.duplicateUdr();
		}
		return result;
	}
	
	/**
	 * A rate of 0 or more gives its percentage text, tax-free gives the localized TVatRate.zw text
	 * and an unset rate gives an empty string.
	 */
	public String getName() {
		String result = "";
		if ( loc_vat>=0 ) {
			result = getNumericValue().toStringFormattedNoTrailingZeros(2);
		}
		else if ( loc_vat==VAT_ZW ) {
			result = Messages.getInstance().getString("TVatRate.zw");	 
		}
		return result;
	}

	public String toString() {
		return getName();
	}

	public boolean isZeroTechniczne() {
		return locIsZeroTechniczne;
	}

	public boolean isTaxFree() {
		if ( loc_vat==VAT_ZW ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Negative markers are clamped, so tax-free and unset both read as 0; 2300 gives 23.
	 */
	public INumber getNumericValue() {
		int value_internal = loc_vat;
		if ( value_internal<0 ) {
			value_internal = 0;
		}
		return TNumbersFactory.createNumber(value_internal).moveDecimalPoint(-2);
	}

	/**
	 * Moves the percentage two more places, so 23 becomes 0.23; zero is returned as a fresh copy.
	 */
	public INumber getNumericValueAsHundredth() {
		if ( getNumericValue().isZero() ) {
			return TNumbersFactory.createNumber(getNumericValue());
		}
		else {
			return TNumbersFactory.createNumber(getNumericValue().moveDecimalPoint(-2));
		}
	}

	public void setTaxFree(boolean avalue) {
		if ( avalue ) {
			loc_vat = VAT_ZW;
		}
		else if ( loc_vat==VAT_ZW ) {
			loc_vat = 0;
		}
	}

	/**
	 * 23 becomes 2300. A result outside 0..9999 resets the rate to 0 before the exception, so the
	 * previous value is lost.
	 */
	public void setNumericValue(INumber anumber) throws VatRateInvalidParameterException {
		loc_vat = anumber.moveDecimalPoint(2).asInt();
		if ( loc_vat<0 || loc_vat>9999 ) {
			loc_vat = 0;
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRate.Nieprawidlowa_wartosc_stawki_VAT"), "");
		}
	}

	/**
	 * Divides by 1 plus the fraction: gross 123 at 23% gives 123 / 1.23 = 100. A zero gross amount
	 * is returned as a copy.
	 */
	public INumber computeNettoFrom(INumber brutto) {
		INumber nw = TNumbersFactory.createNumber(getNumericValueAsHundredth().add(TNumbersFactory.createNumber(1)));
		if ( brutto.isZero() ) {
			return TNumbersFactory.createNumber(brutto);
		}
		else {
			return TNumbersFactory.createNumber(brutto.divideStd(nw, 10));
		}		
	}

	public INumber computeBruttoFrom(INumber netto) {
		return TNumbersFactory.createNumber(netto.multiply(TNumbersFactory.createNumber(getNumericValueAsHundredth().add(TNumbersFactory.createNumber(1))))); 		
	}
	
	public INumber computeVatFromBrutto(INumber brutto) {
		return TNumbersFactory.createNumber(brutto.subtract(computeNettoFrom(brutto))); 
	}
	
	/**
	 * Net 100 at 23% gives 100 × 0.23 = 23; tax-free and unset rates give 0 because their numeric
	 * value reads as 0.
	 */
	public INumber computeVatFromNetto(INumber netto) {
		if ( getNumericValue().isZero() ) {
			return TNumbersFactory.createNumber(0); 
		}
		else {
			return TNumbersFactory.createNumber(netto.multiply(getNumericValueAsHundredth())); 
		}
	}

	/**
	 * '%' signs become spaces and the ends are trimmed, so "23 %" parses as 23 and is stored as
	 * 2300. Text matching the localized TVatRate.zw string, ignoring case, sets tax-free instead.
	 */
	public void fromString(String avalue) throws VatRateInvalidParameterException {
		int nv = VAT_NULL;
		String work = avalue.replace('%', ' ');
		work = work.trim();
		if ( work.compareToIgnoreCase(Messages.getInstance().getString("TVatRate.zw"))==0 ) {
			setTaxFree(true);
		}
		else {
			try {
                INumber vatRateValue = TNumbersFactory.createNumber(work);
                nv = vatRateValue.moveDecimalPoint(2).asInt();
			} 
			catch (Exception e) {
				throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRate.Nieprawidlowa_wartosc_stawki_VAT_1") + avalue, e); 					
			}			
			// Accepted values run from VAT_ZW to 9900; a rejected or unparsable value leaves the
			// rate unchanged.
			if ( nv<VAT_ZW ||	nv>9900 ) {
				throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRate.Nieprawidlowa_wartosc_stawki_VAT_1") + avalue); 					
			}
			else {
				loc_vat = nv;
			}
		}
	}

	/**
	 * Orders by the raw stored value, so unset (-2) sorts before tax-free (-1) and both sort
	 * before 0%. The argument must be a TVatRate, or the cast throws ClassCastException.
	 */
	public int compareTo(IVatRate avatrate) {
		if ( loc_vat== (((TVatRate)avatrate).loc_vat) ) {
			return 0;
		}
		else {
			return (loc_vat- (((TVatRate)avatrate).loc_vat))<0? -1 : 1;			
		}
	}
	
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}

	/**
	 * Only a rate without an identifier adopts the one from the write result, while the deleted
	 * flag is refreshed on every call.
	 */
	public void setWriteResult(UdrStruct aDbStruct) throws UdrException {
		if ( DbId.isNull() ) {
			DbId = aDbStruct.getFieldIdentifierValue("VatRateId").duplicateUdr();
		}
		IsDeleted = aDbStruct.getFieldBooleanValue("IsDeleted");
	}
	
	public boolean isReadOnly()	 {
		return false;
	}
	
	public String getExternalId() {
		return locExternalId;
	}
	
	public void setExternalId(String aExternalId) {
		locExternalId = new String(aExternalId);
	}
}
