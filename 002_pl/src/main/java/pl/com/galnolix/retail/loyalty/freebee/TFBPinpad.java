/*
 * Simulates a pinpad for the FreeBee loyalty flow. No device is involved: verify builds a
 * verify-info object that reports pr00_Ok, hands it to the editor listener, closes the editor and
 * returns that same object. The only state is the customer card id, which setCustomerCardId stores
 * and getCardPAN reports. Every other field is empty, zero, false or null.
 */
package pl.com.galnolix.retail.loyalty.freebee;

import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.IPinpadVisualEditorListener;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Symulacja PinPada, który z ID karty FreeBee od razu zwraca pozytywny wynik weryfikacji.
 */
class TFBPinpad implements IPinpad {
	
	/**
	 * Starts as an empty string, so getCardPAN returns "" rather than null if setCustomerCardId
	 * was never called.
	 */
	private String customerCardId="";
	
	TFBPinpad(){
		
	}

	@Override
	public IPinpadVerifyInfo verify(final IPinpadVisualEditorListener peditor) {
		
		IPinpadVerifyInfo vi;
		
		// The assignment inside the call lets the same instance reach the listener and also be
		// returned at the end.
		peditor.setPinpadVerifyInfo(vi = new IPinpadVerifyInfo(){
			
			@Override
			public EPinpadResult getResultCode() {
				return IPinpadVerifyInfo.EPinpadResult.pr00_Ok;
			}
	
			@Override
			public String getResultMessage() {
				return "";
			}
	
			@Override
			public String getCardPAN() {
				// Reads the outer field at call time, so a later setCustomerCardId also changes
				// the PAN of info objects already returned.
				return customerCardId;
			}
	
			@Override
			public String getRestrictionLevel1() {
				return "";
			}
	
			@Override
			public String getRestrictionLevel2() {
				return "";
			}
	
			@Override
			public IDateTime getCardExpiry() {
				// No expiry is known here, so callers of getCardExpiry receive null.
				return null;
			}
	
			@Override
			public INumber getLimit() {
				return TNumbersFactory.ZERO;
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
			public String getCustomerCode() {
				return "";
			}
	
			@Override
			public String getCustomerName() {
				return "";
			}
	
			@Override
			public String getCustomerNameShort() {
				return "";
			}
	
			@Override
			public String getCustomerNip() {
				return "";
			}
	
			@Override
			public String getCustomerPostalCode() {
				return "";
			}
	
			@Override
			public String getCustomerCity() {
				return "";
			}
	
			@Override
			public String getCustomerStreet() {
				return "";
			}
	
			@Override
			public String getCustomerCountryCode() {
				return "";
			}
	
			@Override
			public String getCustomerPhoneNo() {
				return "";
			}
	
			@Override
			public String getCustomerEmail() {
				return "";
			}
	
			@Override
			public int getCarCounterValue() {
				return 0;
			}
	
			@Override
			public String getCarDriverName() {
				return "";
			}
	
			@Override
			public String getCarLicensePlateNo() {
				return "";
			}
	
			@Override
			public boolean isMandatoryCarCounterValue() {
				return false;
			}
	
			@Override
			public boolean isMandatoryCarDriverName() {
				return false;
			}
	
			@Override
			public boolean isMandatoryCarRegNo() {
				return false;
			}
	
			@Override
			public String getFleetName() {
				return "";
			}
	
			@Override
			public String getLocation() {
				return "";
			}});
		
		// The editor is closed only after the verify info has been handed to it.
		peditor.closeEditor();
		
		return vi;
	}

	@Override
	public boolean isCardReadingSupported() {
		return true;
	}

	@Override
	public boolean isSpoofDevice() {
		return false;
	}

	void setCustomerCardId(String customerCardId) {
		this.customerCardId=customerCardId;
	}

}
