/*
 * Contract for a visual editor presenting a selection list: isAccepted reports acceptance,
 * getSelected returns the chosen identifiers, names and an all-selected flag, and setSelectedByIds
 * presets the selection.
 */
package pl.com.galnolix.selection;

import java.util.List;

import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IVisualEditorDBSelectionList extends IVisualEditor {

	public interface ISelectedItem {
		public List<UdrIdentifier> getSelectedIds();
		public boolean isSelectedAll();
		public List<String> getSelectedNames();
	}
	
	public boolean isAccepted();
	public ISelectedItem getSelected();
	public void setSelectedByIds(List<UdrIdentifier> selectedIds) throws UdrException;
}
