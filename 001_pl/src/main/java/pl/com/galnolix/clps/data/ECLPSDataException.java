/*
 * Checked exception for data conversion failures. It carries an integer error code that stays 0
 * unless the message-and-code constructor sets it.
 */
package pl.com.galnolix.clps.data;

public class ECLPSDataException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode = 0;

	ECLPSDataException() {
		super();
	}

	public ECLPSDataException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public ECLPSDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public ECLPSDataException(Throwable cause) {
		super(cause);
	}

	/**
	 * Kod błędu
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
