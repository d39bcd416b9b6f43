/*
 * Checked exception for replace failures; each message starts with "[JReplace] " to mark its
 * origin.
 */
package eu.galnolix.verupdate.utils;

public class JReplaceException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final String msgPrefix = "[JReplace] ";
	
	public JReplaceException(String message) {
		super(msgPrefix+message);
	}

	public JReplaceException(String message, Throwable cause) {
		super(msgPrefix+message, cause);
	}

}
