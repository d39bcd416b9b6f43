/*
 * Declares native functions that open a JDBC Connection, verify and encode user passwords and
 * check serial data. loadLibrary must load the native library before any native call, or the JVM
 * throws UnsatisfiedLinkError.
 */
package pl.com.galnolix.pcm72db;

import java.sql.Connection;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

public class Pcm72Connection {

	
	public static native Connection getConnection(String host, String userName, String password);
	
	public static native boolean verifyUserPassword(String userCode, String pwdHashText, String pwdSalt);
	
	public static native String encodeUserPassword(String pwdHashText, String pwdSalt);
	
	public static native boolean verifySerialization(String[][] serializationInfo, String serialNumber, String serialKey);
	
	
	/**
	 * A failed load is printed, traced and, with a journal, logged at INFO, but never rethrown.
	 */
	public static void loadLibrary(String libPath, IEventJournal eventJournal) {
		try {
			System.load(libPath);
		} catch (Throwable e) {
			System.out.println("Błędna ścieżka do pliku dll");
			e.printStackTrace();
			if (eventJournal != null) {
				eventJournal.logEvent(Level.INFO, "Błędna ścieżka do pliku dll", e);
			}
		}
	}
}
