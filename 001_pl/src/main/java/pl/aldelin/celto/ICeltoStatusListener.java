/*
 * Callbacks for status and error reports with UTF-8 texts, and for logged events.
 */
package pl.aldelin.celto;

import java.util.logging.Level;

public interface ICeltoStatusListener {
	public void updateStatus(int statusCodeId, String statusCodeDescriptionInUTF8, int errorCode, String errorCodeDescriptionInUTF8, boolean printerYield);
	public void logEvent(Level level, String message);
}
