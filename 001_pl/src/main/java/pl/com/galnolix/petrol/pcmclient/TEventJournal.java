package pl.com.galnolix.petrol.pcmclient;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;

/**
 * Prosty dziennik zdarzeń wypisujący komunikaty na konsolę.
 *
 */
class TEventJournal implements IEventJournal {

	/**
	 * Console-only journal: the level is ignored and every message is printed, so nothing is
	 * filtered by severity.
	 */
	public void logEvent(Level level, String message) {
		System.out.println(message);
	}

	public void logEvent(Level level, String message, Throwable content) {
		System.out.println(message);
		// The stack trace goes to standard error while the message goes to standard output, so the
		// two may interleave out of order.
		content.printStackTrace();
	}

	public void setAdditionalConsoleOutput(boolean value) {
		;
	}

	public void logBytes(Level level, String message,
			byte[] content) {
		// Only the message is printed; the byte content is never written.
		System.out.println(message);
	} // public void logBytes(Level level, String message,

	public void addExceptionListener(IExceptionListener listener) {
		;
	}

	public void removeExceptionListener(IExceptionListener listener) {
		;
	}

} // class TEventJournal implements IEventJournal
