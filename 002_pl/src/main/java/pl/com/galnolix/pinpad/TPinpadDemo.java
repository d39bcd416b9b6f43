/*
 * Simulates a pinpad without any hardware. verify plays a timed sequence of prompts through the
 * supplied editor. It then hands back one of two fixed, successful verification results, chosen by
 * the mode given at construction. Both results are shared static constants, so every call in the
 * same mode returns the same object. The editor is locked first, and in the finally block it is
 * given the result and closed. Card reading is reported as supported, and the device does not
 * report itself as a spoof.
 */
package pl.com.galnolix.pinpad;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TPinpadDemo implements IPinpad {

	/**
	 * Selects which of the two fixed verification results verify returns.
	 */
	public enum EPinpadMode {
		UTA,
		PCFlota
	};

	private final EPinpadMode mode;

	/**
	 * Przykładowy wynik weryfikacji pódan UTA
	 */
	private static final IPinpadVerifyInfo infUTAOk = new IPinpadVerifyInfo() {

		@Override
		public EPinpadResult getResultCode() {
			return EPinpadResult.pr00_Ok;
		}

		@Override
		public String getResultMessage() {
			return "PIN zgodny";
		}

		@Override
		public int getCarCounterValue() {
			return 123456;
		}

		@Override
		public String getCarLicensePlateNo() {
			return "KR 0001A";
		}

		@Override
		public IDateTime getCardExpiry() {
			try {
				// If the date factory throws, the expiry comes back as null and the exception does
				// not propagate.
				return TDateTimeFactory.createDateTime(2040, 12, 31);
			} catch(Exception ex) {
				return null;
			}
		}

		@Override
		public String getCardPAN() {
			// Takes the first 17 characters of track2, which is exactly the part before the '='
			// separator, so the PAN stays consistent with the track data.
			return track2.substring(0, 17);
		}

		@Override
		public String getCustomerName() {
			return "Firma Przykładowa sp. z o.o.";
		}

		@Override
		public String getLocation() {
			return "PL00000 Miasto, Przykładowa 1";
		}

		@Override
		public String getRestrictionLevel1() {
			// Both restriction levels are single characters of track2, at indices 23 and 24, after
			// the '=' separator at index 17; editing track2 changes them too.
			return track2.substring(23, 24);
		}

		@Override
		public String getRestrictionLevel2() {
			return track2.substring(24, 25);
		}

		private static final String track1 = "FIRMA TESTOWA              ^00000 MIASTO               ^AB CD 888          ^";

		@Override
		public String getTrack1() {
			return track1;
		}

		// getCardPAN and the restriction getters read this string at fixed offsets, so it must
		// stay at least 25 characters long.
		private static final String track2 = "70600012345616827=1108093000000000070";

		@Override
		public String getTrack2() {
			return track2;
		}

		@Override
		public String getCarDriverName() {
			return "Jan Kowalski";
		}

		@Override
		public String getCustomerCity() {
			return "Miasto";
		}

		@Override
		public String getCustomerCode() {
			// The customer code is empty in UTA mode, unlike the PCFlota result.
			return "";
		}

		@Override
		public String getCustomerCountryCode() {
			return "PL";
		}

		@Override
		public String getCustomerEmail() {
			return "serwis@firma.example";
		}

		@Override
		public String getFleetName() {
			return "samochody osobowe";
		}

		@Override
		public String getCustomerNameShort() {
			return "FIRMA";
		}

		@Override
		public String getCustomerNip() {
			return "000-000-00-00";
		}

		@Override
		public String getCustomerPhoneNo() {
			return "(000) 000-00-00";
		}

		@Override
		public String getCustomerPostalCode() {
			return "00-000";
		}

		@Override
		public String getCustomerStreet() {
			return "ul. Przykładowa 1";
		}

		@Override
		public INumber getLimit() {
			return TNumbersFactory.THOUSAND;
		}

		@Override
		public boolean isMandatoryCarCounterValue() {
			return true;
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

	/**
	 * Przykładowy wynik weryfikacji pódan dla pcflota
	 */
	private static final IPinpadVerifyInfo infPCFlotaOk = new IPinpadVerifyInfo() {

		@Override
		public EPinpadResult getResultCode() {
			return EPinpadResult.pr00_Ok;
		}

		@Override
		public String getResultMessage() {
			return "PIN zgodny";
		}

		@Override
		public int getCarCounterValue() {
			return 123456;
		}

		@Override
		public String getCarLicensePlateNo() {
			return "KR 0001A";
		}

		@Override
		public IDateTime getCardExpiry() {
			try {
				return TDateTimeFactory.createDateTime(2040, 12, 31);
			} catch(Exception ex) {
				return null;
			}
		}

		@Override
		public String getCardPAN() {
			// The PCFlota result carries its own PAN and no track data; its track and restriction
			// getters return empty strings.
			return "10000010200003";
		}

		@Override
		public String getCustomerName() {
			return "Firma Przykładowa sp. z o.o.";
		}

		@Override
		public String getLocation() {
			return "PL00000 Miasto, Przykładowa 1";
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
		public String getCarDriverName() {
			return "Jan Kowalski";
		}

		@Override
		public String getCustomerCity() {
			return "Miasto";
		}

		@Override
		public String getCustomerCode() {
			return "test";
		}

		@Override
		public String getCustomerCountryCode() {
			return "PL";
		}

		@Override
		public String getCustomerEmail() {
			return "serwis@firma.example";
		}

		@Override
		public String getFleetName() {
			return "samochody osobowe";
		}

		@Override
		public String getCustomerNameShort() {
			return "FIRMA";
		}

		@Override
		public String getCustomerNip() {
			return "000-000-00-00";
		}

		@Override
		public String getCustomerPhoneNo() {
			return "(000) 000-00-00";
		}

		@Override
		public String getCustomerPostalCode() {
			return "00-000";
		}

		@Override
		public String getCustomerStreet() {
			return "ul. Przykładowa 1";
		}

		@Override
		public INumber getLimit() {
			return TNumbersFactory.THOUSAND;
		}

		@Override
		public boolean isMandatoryCarCounterValue() {
			return true;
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

	public TPinpadDemo(EPinpadMode mode) {
		this.mode = mode;
	}

	@Override
	public boolean isCardReadingSupported() {
		return true;
	}

	@Override
	public boolean isSpoofDevice() {
		return false;
	}

	@Override
	public IPinpadVerifyInfo verify(IPinpadVisualEditorListener editor) {
		IPinpadVerifyInfo info = null;
		// A null mode makes this switch throw NullPointerException; the default branch falls back
		// to the UTA result.
		switch (mode) {
		case UTA:
			info = infUTAOk;
			break;
		case PCFlota:
			info = infPCFlotaOk;
			break;
		default:
			info = infUTAOk;
			break;
		}
		// Animacja...
		try {
			editor.lockEditor();
			editor.setMessage("PINPAD DEMO!\nNIE UŻYWAĆ DO PRAWDZIWYCH TRANSAKCJI!");
			TTools.sleep(2000);
			editor.setMessage("Nawiązywanie połączenia z terminalem DEMO...");
			TTools.sleep(500);
			editor.setMessage("Odczytaj kartę");
			TTools.sleep(1000);
			editor.setMessage("Wpisz PIN");
			TTools.sleep(1000);
			editor.setMessage("Wpisz przebieg pojazdu");
			TTools.sleep(1000);
			editor.setMessage("Dziękuję. PIN zgodny");
			TTools.sleep(1500);
		} finally {
			// Runs even when a prompt or a sleep throws, so the editor still receives the result
			// before it is closed.
			editor.setPinpadVerifyInfo(info);
			editor.closeEditor();
		}
		return info;
	}

}
