/*
 * Checked exception for serial port operations; each constructor passes the message, and the cause
 * where one is given, on to Exception.
 */
package pl.com.galnolix.serialport;

/**
 *  Wyjątek dla operacji na porcie szeregowym 
 */
public class ESerialPortException extends Exception {
	private static final long serialVersionUID = 1L;

	public ESerialPortException(String mess, String errorcode) {
		super(mess);
	}

	public ESerialPortException(String mess) {
		super(mess);
	}

	public ESerialPortException(String mess, String errorcode, Throwable cause) {
		super(mess, cause);
	}

	public ESerialPortException(String mess, Throwable cause) {
		super(mess, cause);
	}
}
