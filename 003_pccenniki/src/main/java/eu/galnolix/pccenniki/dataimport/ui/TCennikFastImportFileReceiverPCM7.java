/*
 * Fast-import receiver variant that keeps all of the parent's upload and save steps and only swaps
 * in a narrower column mapping.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.dataimport.data.TPropertyNameType;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent;

import java.util.HashMap;

import org.apache.poi.ss.util.CellReference;

public class TCennikFastImportFileReceiverPCM7 extends TCennikFastImportFileReceiver {

	private static final long serialVersionUID = 1L;

	public TCennikFastImportFileReceiverPCM7(TJPADatabase db, TCennikFastImportForm form) {
		super(db, form);
	}

	/**
	 * Six columns, E to J (indexes 4 to 9), map in order to cku, four sale prices and
	 * narzCenaOtwarta; for example, F becomes 5 and narzCenaDet. Unlike the parent's mapping,
	 * there are no purchase price, block or status columns.
	 */
	@Override
	protected void initializeDataMapping() {
		columnName2Index = new HashMap<String, Integer>();
		index2Property = new HashMap<Integer, TPropertyNameType>();
		TPropertyNameType[] propertyIds = {
				new TPropertyNameType("cku", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("narzCenaDet", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaHurt", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaNoc", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaDod", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaOtwarta", TParamComponent.Type.FLAG_IMPORTANT)
		};
		int i = 0;
		for (String columnName : new String[] {"E", "F", "G", "H", "I", "J"}) {
			Integer index = CellReference.convertColStringToIndex(columnName);
			columnName2Index.put(columnName, index);
			index2Property.put(index, propertyIds[i++]);
		}
	}
}
