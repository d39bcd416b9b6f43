/*
 * Gives ISelectableDataModel a fixed one-column layout, so subclasses supply only the key table
 * and a value per key. Every column query returns the same title, a width of 250 and left
 * justification, whatever index is passed. No column is marked for sorting (-1), and 15 rows are
 * visible.
 */
package pl.com.galnolix.appbasegui;

import javax.swing.SwingConstants;

public abstract class ASimpleSelectableDataModel implements ISelectableDataModel {

	private String colName = null;
	protected Selection selection = null;

	public ASimpleSelectableDataModel(String title, Selection selection) {
		this.colName = title;
		this.selection = selection;
	}

	public ASimpleSelectableDataModel(String title) {
		// Starts with a new Selection, which its no-argument constructor makes type ALL with no
		// keys.
		this(title, new Selection());
	}

	public ASimpleSelectableDataModel() {
		this("");
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getColumnIndexSelectedForSorting() {
		return -1;
	}

	@Override
	public int getColumnJustify(int columnArg) {
		return SwingConstants.LEFT;
	}

	public String getColumnName(int column) {
		return colName;
	}

	@Override
	public int getColumnWidth(int columnArg) {
		return 250;
	}

	@Override
	public Selection getSelection() {
		return selection;
	}

	public abstract String getValue( String key);

	@Override
	public String getValue(String key, int column) {
		return getValue( key);
	}

	public void setSelection(Selection newSelection) {
		selection = newSelection;
	}

	public int getVisibleRowCount() {
		return 15;
	}

}
