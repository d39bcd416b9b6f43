package pl.com.galnolix.appbasegui;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Dokument zaznaczony na liście dokumentów (wybór wielokrotny): identyfikator i numer dokumentu.
 */
public class TDocumentSelected {

	private UdrIdentifier docId;
	private String docNumber;

	public TDocumentSelected(UdrIdentifier docId, String docNumber) {
		this.docId = docId;
		this.docNumber = docNumber;
	}

	public UdrIdentifier getDocId() {
		return docId;
	}
}
