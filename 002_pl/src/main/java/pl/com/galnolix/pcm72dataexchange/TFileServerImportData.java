/*
 * Exposes the parent XML-file reader's iterator as readData, passing the data path straight to the
 * parent constructor.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Odczyt danych z pliku xml.
 */
public class TFileServerImportData extends TDataReadFromXmlFile {

	public TFileServerImportData(String dataPathName) {
		super(dataPathName);
	}
	
	public UdrClosableIterator readData() throws Exception {
		return super.readIterator();
	}
}
