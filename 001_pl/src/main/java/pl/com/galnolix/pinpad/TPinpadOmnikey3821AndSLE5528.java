package pl.com.galnolix.pinpad;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Pinpad Omnikey 3821 z kartą pamięciową SLE5528. Stand-in for the device driver: it loads the
 * reader's native adapter (SPEAdapter) like the real driver, but reads no card; every
 * verification is refused, so nothing built on it treats a card as verified.
 */
class TPinpadOmnikey3821AndSLE5528 implements IPinpad {

	private final IEventJournal eventJournal;

	TPinpadOmnikey3821AndSLE5528(ISIngleSectionConfigParams cp, IEventJournal eventJournal, String libLocation) throws EPinpadException {
		this.eventJournal = eventJournal;
		new TPinpadOmnikey3821Native(libLocation);
	}

	@Override
	public boolean isCardReadingSupported() {
		return false;
	}

	@Override
	public boolean isSpoofDevice() {
		return false;
	}

	@Override
	public IPinpadVerifyInfo verify(IPinpadVisualEditorListener listener) {
		final String message = "Odczyt kart SLE5528 czytnikiem Omnikey 3821 nie jest obsługiwany";
		eventJournal.logEvent(Level.WARNING, message);
		return new IPinpadVerifyInfo() {
			@Override public EPinpadResult getResultCode() { return EPinpadResult.pr05_CardUnsupported; }
			@Override public String getResultMessage() { return message; }
			@Override public String getCardPAN() { return ""; }
			@Override public String getTrack1() { return ""; }
			@Override public String getTrack2() { return ""; }
			@Override public int getCarCounterValue() { return 0; }
			@Override public String getCustomerName() { return ""; }
			@Override public String getLocation() { return ""; }
			@Override public String getCarLicensePlateNo() { return ""; }
			@Override public IDateTime getCardExpiry() { return null; }
			@Override public String getRestrictionLevel1() { return ""; }
			@Override public String getRestrictionLevel2() { return ""; }
			@Override public INumber getLimit() { return TNumbersFactory.ZERO; }
			@Override public String getFleetName() { return ""; }
			@Override public String getCustomerNameShort() { return ""; }
			@Override public String getCarDriverName() { return ""; }
			@Override public String getCustomerCode() { return ""; }
			@Override public String getCustomerPhoneNo() { return ""; }
			@Override public String getCustomerEmail() { return ""; }
			@Override public String getCustomerStreet() { return ""; }
			@Override public String getCustomerCity() { return ""; }
			@Override public String getCustomerPostalCode() { return ""; }
			@Override public String getCustomerCountryCode() { return ""; }
			@Override public String getCustomerNip() { return ""; }
			@Override public boolean isMandatoryCarRegNo() { return false; }
			@Override public boolean isMandatoryCarDriverName() { return false; }
			@Override public boolean isMandatoryCarCounterValue() { return false; }
		};
	}
}
