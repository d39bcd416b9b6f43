/*
 * Checked exception for a printer that is not defined, with an optional wrapped cause.
 */
package pl.com.galnolix.fiscalprinter;

public class EFiscalPrinterNotDefinedException extends Exception {

	private static final long serialVersionUID = 1L;
	public EFiscalPrinterNotDefinedException(String message)  {
		super (message);
	}
	public EFiscalPrinterNotDefinedException(String message, Exception ex)  {
		super (message,ex);
	}

}
