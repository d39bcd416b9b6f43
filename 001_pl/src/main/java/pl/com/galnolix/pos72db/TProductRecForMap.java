/*
 * Pairs a product identifier with a list of barcodes that is kept free of case-insensitive
 * duplicates.
 */
package pl.com.galnolix.pos72db;

import pl.com.galnolix.udr.UdrIdentifier;

public class TProductRecForMap {
	private UdrIdentifier locId;
	private String[] locBcdTab;

	public TProductRecForMap(UdrIdentifier aId) {
		locId = aId;
		locBcdTab=new String[0];
	}

	public void clearBarcodes() {
		locBcdTab=new String[0];
	}

	public boolean hasBarcode(String aBarcode) {
		for (int i=0;i<locBcdTab.length;i++) {
			if (locBcdTab[i].equalsIgnoreCase(aBarcode))
				return true;
		}
		return false;
	}

	public UdrIdentifier getId() {
		return locId;
	}

	public void addBarcode(String aBarcode) {
		if (!hasBarcode(aBarcode)) {
			// Grows by copying into an array one slot longer, so each add costs time in proportion
			// to the current count.
			String[] tab=new String[locBcdTab.length+1];
			for (int i=0;i<locBcdTab.length;i++)
				tab[i]=locBcdTab[i];
			tab[locBcdTab.length]=aBarcode;
			locBcdTab=tab;
		}
	}
}
