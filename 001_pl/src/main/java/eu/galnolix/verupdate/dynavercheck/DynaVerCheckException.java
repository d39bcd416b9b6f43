/*
 * Checked exception for version-check failures; every message gets the "[DynaVerCheck] " prefix so
 * its origin is visible.
 */
package eu.galnolix.verupdate.dynavercheck;

public class DynaVerCheckException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final String msgPrefix = "[DynaVerCheck] ";

	public DynaVerCheckException(String message) {
		super(msgPrefix+message);
	}

	public DynaVerCheckException(String message, Throwable cause) {
		super(msgPrefix+message, cause);
	}

}
