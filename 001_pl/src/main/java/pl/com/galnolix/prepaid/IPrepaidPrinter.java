/*
 * Printer contract for the two receipt kinds. The boolean asks for a copy, and any printing
 * failure is reported as EPrepaidPrinterException.
 */
package pl.com.galnolix.prepaid;

public interface IPrepaidPrinter {

	public void printPrepaid(IPrepaidPrintableData pData, boolean pPrintCopy ) throws EPrepaidPrinterException;
	public void printBill(IBillPrintableData pData, boolean pPrintCopy ) throws EPrepaidPrinterException;
}
