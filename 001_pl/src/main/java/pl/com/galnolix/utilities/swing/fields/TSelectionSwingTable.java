package pl.com.galnolix.utilities.swing.fields;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Wraps a JTable built on the given model, with a way to move the selection to a given row.
 */
public class TSelectionSwingTable {
	
	private JTable locTbl = null;

	public static TSelectionSwingTable create(TableModel AData) {
		return new TSelectionSwingTable(AData);
	}
	
	public void selectRow(int ARow) {
		// Out-of-range rows, including -1 on an empty table, are ignored.
		if (ARow>=0 && ARow<locTbl.getRowCount()) {
			locTbl.scrollRectToVisible(locTbl.getCellRect(ARow, 0, true));
			// Moves the anchor and lead of the current selection and scrolls to that row, then
			// selects that row alone.
			locTbl.getSelectionModel().setAnchorSelectionIndex(ARow);
			locTbl.getSelectionModel().setLeadSelectionIndex(ARow);
			locTbl.getSelectionModel().setSelectionInterval(ARow, ARow);
		}
	}
	
	public void selectLastRow() {
		selectRow(locTbl.getRowCount()-1);
	}
	
	public JTable getJTable() {
		return locTbl;
	}
	
	private TSelectionSwingTable(TableModel AData) {
		locTbl = new JTable(AData);
	}
}
