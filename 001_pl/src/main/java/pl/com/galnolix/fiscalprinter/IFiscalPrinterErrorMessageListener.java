/*
 * Receives error text, registered through IFiscalPrinter.setFiscalPrinterErrorMessageListener.
 */
package pl.com.galnolix.fiscalprinter;

public interface IFiscalPrinterErrorMessageListener {

	public void showErrorMessage(String message);
	
}
