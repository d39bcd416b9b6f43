/*
 * Creates the printer backends for document printing: a Java print-system printer, an Elzab Talos
 * printer driven over a serial port, and a spoof that does nothing. It also lists the installed
 * print service names and builds the print manager that combines a document printer with a fiscal
 * printer. The factory methods only call constructors and keep no state of their own.
 */
package pl.com.galnolix.documentprinting.devices;

import java.awt.print.PrinterJob;

import javax.print.PrintService;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public final class TDocumentPrinterFactory {

	public static IDocumentPrinter createSystemPrinter(ISIngleSectionConfigParams cfgParams, IEventJournal auditTrail) throws EDocumentPrintingException {
		return new TDocumentPrinterSystem(cfgParams,auditTrail);
	}
	
	/**
	 * The constructor runs the serial speed probe right away and closes the port afterwards. It
	 * throws EDocumentPrintingException if the printer gives no reply, or if it answered at a
	 * different speed and was reprogrammed.
	 */
	public static IDocumentPrinter createElzabTalos(ISIngleSectionConfigParams cfgParams, IEventJournal auditTrail, ISerialPort serialPort) throws EDocumentPrintingException {
		return new TDocumentPrinterElzabTalos(cfgParams,auditTrail,serialPort);
	}
	
	/**
	 * Both methods are empty, so printing through this object always succeeds without output.
	 */
	public static IDocumentPrinter createSpoof() {
		return new IDocumentPrinter() {
			@Override
			public void dispose() {
			}
			@Override
			public void printDocument(IDocumentFormat documentFormat, IDocumentPrintData documentData, int copyNo, boolean first, boolean last) throws EDocumentPrintingException {
				//jestem tylko pozorem
			}
		};
	}

	/**
	 * Names come back in the order lookupPrintServices gives them; the array is empty when no
	 * services are installed.
	 */
	public static String[] getPrinters() {
		final PrintService[] services = PrinterJob.lookupPrintServices();
		final String[] printers=new String[services.length];
		for(int i=0; i<services.length; i++)
			printers[i]=services[i].getName();
		
		return printers;
	}
	
	public static IDocumentPrintManager createDocumentPrintManager(IDocumentPrinter documentPrinter, TMatrixPrinter fiscalPrinter, String preferredPrinter, IEventJournal auditTrail, boolean debug) {
		return new TDocumentPrintManager(documentPrinter, fiscalPrinter, preferredPrinter,auditTrail,debug);
	}
}
