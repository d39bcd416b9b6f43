package pl.com.galnolix.pinpad;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.acr83.TPinpadACR83AndSLE5528;

/**
 * Static factory for every pinpad variant; each call returns a new instance, nothing is cached or
 * shared.
 */
public final class TFactoryPinpad {

	/**
	 * Tworzy pinpad "udajacy"
	 */
	public static IPinpad createPinpadSpoof() {
		return new TPinpadSpoof();
	}

	/**
	 * Tworzy pinpad demonstracyjny dla uta
	 */
	public static IPinpad createPinpadDemoUTA() {
		return new TPinpadDemo(TPinpadDemo.EPinpadMode.UTA);
	}

	/**
	 * Tworzy pinpad demonstracyjny dla PC - Flota
	 */
	public static IPinpad createPinpadDemoPCFlota() {
		return new TPinpadDemo(TPinpadDemo.EPinpadMode.PCFlota);
	}

	/**
	 * Pinpad Uta (niewykonywalny - pinpad uta tworzony jest przez TEserviceFactory.createUTAPinpad())
	 */
	public static IPinpad createPinpadUTA() {
		// Always throws, so callers must not treat this as a usable constructor path for the UTA
		// pinpad.
		throw new RuntimeException("Pinpad UTA tworzy się przez wywołanie TEserviceFactory.createUTAPinpad()");
	}

	/**
	 * Tworzy pinpad bazujący na omnikey 3821 i czytniku SLE5528
	 * 
	 * @throws EPinpadException
	 *             gdy takiego pinpada nie da sie stworzyc
	 */
	public static IPinpad createPinpadOmnikey3821(ISIngleSectionConfigParams pinpadAccessParams, IEventJournal eventJournal, String debugAsFile) throws EPinpadException {
		// Construction errors surface here as EPinpadException rather than returning null.
		return new TPinpadOmnikey3821AndSLE5528(pinpadAccessParams, eventJournal, debugAsFile);
	}

	/**
	 * Tworzy pinpad bazujący na ACR83 i czytniku SLE5528
	 * 
	 * @throws EPinpadException
	 *             gdy takiego pinpada nie da sie stworzyc
	 */
	public static IPinpad createPinpadACR83(ISIngleSectionConfigParams pinpadAccessParams, IEventJournal eventJournal, String debugAsFile) throws EPinpadException {
		return new TPinpadACR83AndSLE5528(pinpadAccessParams, eventJournal, debugAsFile);
	}

}
