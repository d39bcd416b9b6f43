/*
 * Printer that accepts every call and does nothing. Configuration is declined by returning false,
 * the buffer always reports zero labels, flushing and disposal are empty, and both print requests
 * discard their data.
 */
package pl.com.galnolix.labelprinting2.devices;

import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.labelprinting2.ILabelFormat;
import pl.com.galnolix.labelprinting2.ILabelPrintData;
import pl.com.galnolix.labelprinting2.ILabelPrinter;

public class TLabelPrinterSpoof
		implements ILabelPrinter {

	@Override
	public boolean configure(IConfigEditor cfgEditor) throws Exception {
		// Returning false reports that no configuration was applied.
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void forcePrintBufferedLabels() {
	}

	@Override
	public int getNoOfLabelsInBuffer() {
		return 0;
	}

	@Override
	public String getName() {
		return "LabelPrinterSpoof";
	}

	@Override
	public void printLabel(ILabelPrintData fieldDataSource, int qty) throws
			ELabelPrintingException {
	}

	@Override
	public void printLabel(ILabelFormat labelFormat, ILabelPrintData fieldDataSource, int qty) throws
			ELabelPrintingException {
	}

}
