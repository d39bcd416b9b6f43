/*
 * Declares a printer that prints a format filled with print data on a chosen paper index, plus a
 * dispose call.
 */
package pl.com.galnolix.documentprinting.interfaces;

/**
 * Interfejs management dla calej sekcji wydruku
 */

public interface IDocumentPrinter
{
	public void printDocument( IDocumentFormat documentFormat, IDocumentPrintData documentPrintData,
							   int paperIndex, boolean dialogPrint, boolean dialogPageFormat)
							   throws EDocumentPrintingException;

	public void dispose();
}
