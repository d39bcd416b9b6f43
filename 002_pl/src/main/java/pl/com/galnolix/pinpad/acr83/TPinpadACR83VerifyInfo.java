/*
 * Holds the outcome of a card and PIN verification on the ACR83 pinpad and exposes it through the
 * verify-info interface. The full constructor takes a result code, message, card code, car counter
 * value and the customer record. The short constructor, meant for errors, leaves the record null.
 * Each record-backed getter reads one field of that record. When the record is null, the fallback
 * is an empty string, a null expiry, a zero limit or false. Location, the second restriction level
 * and both tracks are always empty strings.
 */
package pl.com.galnolix.pinpad.acr83;

import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.loyalty.fleet.TFleetCustomerICCRecord;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wynik wersyfikacji kart i danych przez pinpad
 * 
 *
 */
class TPinpadACR83VerifyInfo implements IPinpad.IPinpadVerifyInfo {

	/**
	 * Immutable: every field is final and set once by a constructor.
	 */
	private final EPinpadResult result;
	private final String resultMessage, cardCode;
	private final TFleetCustomerICCRecord customerData;
	private final int carCounterValue;
	
	TPinpadACR83VerifyInfo(EPinpadResult result, String resultMessage, String cardCode, int carCounterValue, TFleetCustomerICCRecord customerData) {
		this.result = result;
		this.resultMessage = resultMessage;
		this.customerData = customerData;
		this.cardCode = cardCode;
		this.carCounterValue = carCounterValue;
	}
	
	/**
	 * Skrócony konstruktor. Stworzony do obsługi błędów
	 * 
	 * @param result
	 * @param resultMessage
	 */
	TPinpadACR83VerifyInfo(EPinpadResult result, String resultMessage) {
		this.result = result;
		this.resultMessage = resultMessage;
		// With no record, every record-backed getter returns its fallback and the counter value is
		// 0.
		this.customerData = null;
		this.cardCode = "";
		this.carCounterValue = 0;
	}
	
	@Override
	public EPinpadResult getResultCode() {
		return result;
	}

	@Override
	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public int getCarCounterValue() {
		return carCounterValue;
	}


	@Override
	public String getCarLicensePlateNo() {
		return customerData != null ? customerData.C4_carRegNo : "";
	}


	@Override
	public IDateTime getCardExpiry() {
		// Unlike the string getters, the expiry falls back to null, so callers must check for it.
		return customerData != null ? customerData.C1_validThru : null;
	}


	@Override
	public String getCardPAN() {
		// The card code comes from the constructor argument, not from the customer record; the
		// short constructor sets it to an empty string.
		return cardCode;
	}


	@Override
	public String getCustomerName() {
		return customerData != null ? customerData.C6_nameLong : "";
	}


	@Override
	public String getLocation() {
		return "";
	}


	@Override
	public String getCustomerCode() {
		return customerData != null ? customerData.CA_customerCode : "";
	}


	@Override
	public String getRestrictionLevel1() {
		return customerData != null ? customerData.C3_restrictionLevel : "";
	}


	@Override
	public String getRestrictionLevel2() {
		return "";
	}


	@Override
	public String getTrack1() {
		return "";
	}


	@Override
	public String getTrack2() {
		return "";
	}

	@Override
	public String getCarDriverName() {
		return customerData != null ? customerData.C5_carDriverName : "";
	}

	@Override
	public String getCustomerCity() {
		return customerData != null ? customerData.CC_city : "";
	}

	@Override
	public String getCustomerCountryCode() {
		return customerData != null ? customerData.CE_countryCode : "";
	}

	@Override
	public String getCustomerEmail() {
		return customerData != null ? customerData.C9_eMail : "";
	}

	@Override
	public String getFleetName() {
		return customerData != null ? customerData.D0_fleetName : "";
	}

	@Override
	public String getCustomerNameShort() {
		return customerData != null ? customerData.C7_nameShort : "";
	}

	@Override
	public String getCustomerNip() {
		return customerData != null ? customerData.CF_nip : "";
	}

	@Override
	public String getCustomerPhoneNo() {
		return customerData != null ? customerData.C8_phoneNo : "";
	}

	@Override
	public String getCustomerPostalCode() {
		return customerData != null ? customerData.CD_postalCode : "";
	}

	@Override
	public String getCustomerStreet() {
		return customerData != null ? customerData.CB_street : "";
	}

	@Override
	public INumber getLimit() {
		// Without a record, the limit is TNumbersFactory.ZERO rather than null.
		return customerData != null ? customerData.C2_limit : TNumbersFactory.ZERO;
	}

	@Override
	public boolean isMandatoryCarCounterValue() {
		// The mandatory-field flags default to false, so nothing is required when the record is
		// missing.
		return customerData != null ? customerData.D8_mandatoryCarCounterValue : false;
	}

	@Override
	public boolean isMandatoryCarDriverName() {
		return customerData != null ? customerData.D7_mandatoryCarDriverName : false;
	}

	@Override
	public boolean isMandatoryCarRegNo() {
		return customerData != null ? customerData.D6_mandatoryCarRegNo : false;
	}

}
