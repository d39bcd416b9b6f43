/*
 * Works with a document list chooser: it supplies the list and the dialog texts, and receives
 * either one selection or several.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IDocumentListSelectionAccepter {
	void onSelected(int selection);

	String getTitleDialog();

	String getTitleAcceptButton();

	IDocumentList getList();

	void onMultiSelect(final UdrIdentifier[] iSelections);
}
