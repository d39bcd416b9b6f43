/*
 * Checked exception for barcode format errors, carrying a message and optionally its cause.
 */
package pl.com.galnolix.retail.barcode;

public class EBarcodeException extends Exception {

	// Constants
	private static final long serialVersionUID = 1L;
	
	// Constructor
	public EBarcodeException(String s){
		super(s);
	}
	
	public EBarcodeException(String string, Throwable e) {
		super(string, e);
	}
	
}
