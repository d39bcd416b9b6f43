/*
 * Sets out what the store behind petrol documents must provide. It gives document counters per
 * type and date-time and formats document numbers from the same inputs plus a counter. It also
 * saves SS document data passed as a UDR structure while reporting progress, tells whether an SS
 * document was already written today, and resolves products by barcode.
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPetrolDocumentDataSource {

	public interface IPetrolProductInfo {
		String getProductName();
		UdrIdentifier getProductId();
	}

	public enum EPetrolDocumentType {
		/**
		 * SS is the only document type.
		 */
		SS
	}

	int getDocumentCounter(EPetrolDocumentType type, IDateTime currentDateTime);
	String formatDocumentNumber(EPetrolDocumentType type, IDateTime currentDateTime, int counter);
	void saveSSDocument(UdrStruct ssDocumentData, ProgressListener progressListener) throws EPetrolDocumentException;	
	boolean isAnySSDocumentThisDayWritten();

	IPetrolProductInfo getProductByBarcode(String productBarcode) throws EPetrolDocumentException;
	
}
