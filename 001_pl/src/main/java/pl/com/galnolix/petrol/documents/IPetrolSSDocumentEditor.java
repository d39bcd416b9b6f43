/*
 * Sets out how an SS document is edited. createAutoDocument fills the document and acceptChanges
 * commits it; both report through a blocking progress listener and signal failure with
 * EPetrolDocumentException. Getters expose header fields, item counts and per-number hose and tank
 * item editors.
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPetrolSSDocumentEditor {

	void createAutoDocument(BlockingProgressListener progressListener) throws EPetrolDocumentException;

	void acceptChanges(BlockingProgressListener progressListener) throws EPetrolDocumentException;

	String getDocNumber();
	TPetrolSSDocument.EEntryMode getEntryMode();
	IDateTime getDocTime();
	int getItemHoseCount();
	int getItemTankCount();
	IPetrolSSHoseItemEditor getItemHoseEditor(int itemNo) throws EPetrolDocumentException;
	IPetrolSSTankItemEditor getItemTankEditor(int itemNo) throws EPetrolDocumentException;
	
}
