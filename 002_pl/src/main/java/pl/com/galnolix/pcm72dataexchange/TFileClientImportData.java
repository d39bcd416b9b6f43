/*
 * Wraps TDataReadFromXmlFile for the file at the given path, and readData returns the base
 * iterator unchanged.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrClosableIterator;

public class TFileClientImportData extends TDataReadFromXmlFile {

	
	public TFileClientImportData(final String path) {
		super(path); 
	}
	
	public UdrClosableIterator readData() throws Exception {
		return super.readIterator();
	}

}
