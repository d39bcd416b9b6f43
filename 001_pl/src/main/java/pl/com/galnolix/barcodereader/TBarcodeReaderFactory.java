/*
 * Static entry points returning either a reader built from the given port parameters or a spoof
 * reader, both exposed only as IBarcodeReader.
 */
package pl.com.galnolix.barcodereader;

import pl.com.galnolix.eventlog.IEventJournal;

public class TBarcodeReaderFactory {

	public static IBarcodeReader createReader(IBarcodeReaderParams[] paramsTab, IEventJournal journal) throws EBarcodeReaderException {
		return new TBarcodeReaderTypeArray(paramsTab, journal);
	}

	public static IBarcodeReader createSpoofBarcodeReader() {
		return new TSpoofBarcodeReader();
	}

}
