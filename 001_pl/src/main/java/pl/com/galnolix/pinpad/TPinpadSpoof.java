/*
 * Implements the PIN pad interface with fixed answers. It reports card reading as unsupported and
 * marks itself as a spoof device. Every verify call returns a failed result whose data fields are
 * blank. It keeps no state between calls, and verify never uses the listener passed to it.
 */
package pl.com.galnolix.pinpad;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TPinpadSpoof implements IPinpad {

	@Override
	public boolean isCardReadingSupported() {
		return false;
	}

	@Override
	public boolean isSpoofDevice() {
		return true;
	}

	@Override
	public IPinpadVerifyInfo verify(IPinpadVisualEditorListener listener) {
		// A new result object is built on each call, but its answers never vary, so the result
		// code is the only part worth reading.
		return new IPinpadVerifyInfo() {
			@Override
			public EPinpadResult getResultCode() {
				return EPinpadResult.pr03_ErrorOther;
			}
			@Override
			public String getResultMessage() {
				// Polish programmer-error text saying the spoof pad cannot verify PINs, returned
				// together with the generic failure code above.
				return "Błąd programisty: Spoofowy pinpad nie potrafi weryfikować PIN-ów";
			}
			@Override
			public int getCarCounterValue() {
				return 0;
			}
			@Override
			public String getCarLicensePlateNo() {
				return "";
			}
			@Override
			public IDateTime getCardExpiry() {
				// Unlike the text getters, which return empty strings, the expiry is null, so code
				// that reads it must handle null.
				return null;
			}
			@Override
			public String getCardPAN() {
				return "";
			}
			@Override
			public String getCustomerName() {
				return "";
			}
			@Override
			public String getLocation() {
				return "";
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
			public String getCarDriverName() {
				return "";
			}
			@Override
			public String getCustomerCity() {
				return "";
			}
			@Override
			public String getCustomerCountryCode() {
				return "";
			}
			@Override
			public String getCustomerEmail() {
				return "";
			}
			@Override
			public String getFleetName() {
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
			public String getCustomerPhoneNo() {
				return "";
			}
			@Override
			public String getCustomerPostalCode() {
				return "";
			}
			@Override
			public String getCustomerStreet() {
				return "";
			}
			@Override
			public INumber getLimit() {
				// The limit is zero, and all three mandatory flags below are false, so this result
				// asks for no extra vehicle data.
				return TNumbersFactory.ZERO;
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
		};
	}

}
