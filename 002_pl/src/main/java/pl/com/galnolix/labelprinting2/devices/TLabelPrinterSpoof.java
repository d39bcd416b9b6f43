/*
 * Acts as a label printer that prints nothing: every print and flush call returns without doing
 * any work, so code can run through the ILabelPrinter calls with no device attached.
 */
package pl.com.galnolix.labelprinting2.devices;

import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.labelprinting2.ILabelFormat;
import pl.com.galnolix.labelprinting2.ILabelPrintData;
import pl.com.galnolix.labelprinting2.ILabelPrinter;

public class TLabelPrinterSpoof implements ILabelPrinter {
    
    public TLabelPrinterSpoof() {
    }

    @Override
    public String getName() {
        return "LabelPrinterSpoof";
    }

    @Override
    public boolean configure(IConfigEditor configEditor) throws Exception {
        // Reports that no configuration took place; the editor is never touched.
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public int getNoOfLabelsInBuffer() {
        // Nothing is ever buffered, so the count stays at zero.
        return 0;
    }

    @Override
    public void forcePrintBufferedLabels() {
    }

    /**
     * Both printLabel variants ignore the format, the data and the copy count and throw nothing.
     */
    @Override
    public void printLabel(ILabelFormat format, ILabelPrintData labelPrintData, int noOfCopies) throws ELabelPrintingException {
    }

    @Override
    public void printLabel(ILabelPrintData labelPrintData, int noOfCopies, boolean printImmediately) throws ELabelPrintingException {
    }
}
