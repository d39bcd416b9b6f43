/*
 * Implements the document data source with fixed answers and console output. Each method prints
 * its own name to standard output. Saving exports the UDR structure to standard output and then
 * calls TTools.sleep(2000). The counter, the document number and the product details are constants
 * that ignore the arguments.
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TSpoofDataSource implements IPetrolDocumentDataSource {
	
	@Override
	public boolean isAnySSDocumentThisDayWritten() {
		System.out.println("DataSource: isAnySSDocumentThisDayWritten()");
		return true;
	}
	
	@Override
	public void saveSSDocument(UdrStruct data, ProgressListener saveListener) throws EPetrolDocumentException {
		System.out.println("DataSource: saveSSDocument()");
		try {
			// Any failure in the export or the sleep is rethrown as a document exception, with the
			// original as its cause.
			UdrChannelFactory.exportUdr(data, UdrChannelFactory.createIdConverter(), System.out);
			TTools.sleep(2000);
		} catch (Exception e) {
			throw new EPetrolDocumentException(e.getMessage(), e);
		}
	}
	
	@Override
	public String formatDocumentNumber(EPetrolDocumentType docType, IDateTime docTime, int docNoFromCounter) {
		// Returns the same string for any type, time or counter, so the +1 applied by the editor
		// does not show in the number.
		return "SS/2010/125";
	}
	
	@Override
	public int getDocumentCounter(EPetrolDocumentType docType, IDateTime docTime) {
		return 125;
	}
	
	@Override
	public IPetrolProductInfo getProductByBarcode(String barcode) {
		return new IPetrolProductInfo() {
			
			@Override
			public UdrIdentifier getProductId() {
				return UdrFactory.createNullIdentifier();
			}
			
			@Override
			public String getProductName() {
				return "Pb 95";
			}
		};
	}
}
