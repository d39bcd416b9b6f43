/*
 * Checked exception for barcode reader errors. The detail argument is accepted but not stored;
 * only the message and the cause reach Exception.
 */
package pl.com.galnolix.barcodereader;

public class EBarcodeReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public EBarcodeReaderException(String message, String detail) {
		super(message);
	}

	public EBarcodeReaderException(String message) {
		super(message);
	}

	public EBarcodeReaderException(String message, String detail, Throwable cause) {
		super(message, cause);
	}

	public EBarcodeReaderException(String message, Throwable cause) {
		super(message, cause);
	}

}
