package pl.com.galnolix.pinpad.acr83;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.EPinpadException;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.IPinpadVisualEditorListener;

/**
 * Pinpad ACR83 z kartą pamięciową SLE5528. Stand-in for the device driver: it loads the reader's
 * PC/SC binding like the real driver, but reads no card; every verification is refused, so
 * nothing built on it treats a card as verified.
 */
public class TPinpadACR83AndSLE5528 implements IPinpad {

	private final IEventJournal eventJournal;
	private final TPinpadACR83Native reader;

	public TPinpadACR83AndSLE5528(ISIngleSectionConfigParams params, IEventJournal eventJournal, String libLocation) throws EPinpadException {
		this.eventJournal = eventJournal;
		this.reader = new TPinpadACR83Native(libLocation);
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
		String message = "Odczyt kart SLE5528 czytnikiem ACR83 nie jest obsługiwany";
		eventJournal.logEvent(Level.WARNING, message);
		reader.dispose();
		return new TPinpadACR83VerifyInfo(IPinpadVerifyInfo.EPinpadResult.pr05_CardUnsupported, message);
	}
}
