/*
 * Checked exception for configuration failures, thrown by IFPParams and IFiscalPrinter.setParams,
 * optionally wrapping a cause.
 */
package pl.com.galnolix.fiscalprinter;

public class EFiscalPrinterConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public EFiscalPrinterConfigException(String message)  {
		super (message);
	}

	public EFiscalPrinterConfigException(String message, Exception ex)  {
		super (message,ex);
	}


}
