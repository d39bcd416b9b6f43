/*
 * Table header for JTableExtended whose preferred height is summed from per-level heights set on
 * the table. Both the constructor and updateUI install a new MultiRowTableHeaderUI, and the helper
 * methods let that UI read column definitions, ordering and special delimiters from the table and
 * its ITableModelExtended model.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.Dimension;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

// w stosunku do JTableHeader zmienia getPreferredSize(),
// od razu pobiera wysokosci zdefiniowane w JTableExtended

class MultiRowTableHeader extends JTableHeader {

	static final long serialVersionUID = 1;
	private MultiRowTableHeaderUI referenceTableHeaderUI = null;

	public MultiRowTableHeader(TableColumnModel cm) {

		super(cm);
		// The super constructor already calls the overridden updateUI, but the field's null
		// initializer runs afterwards and clears the reference, so the UI is created and stored
		// again here.
		referenceTableHeaderUI = new MultiRowTableHeaderUI();
		setUI(referenceTableHeaderUI);
		setReorderingAllowed(true);
	}

	public void updateUI() {

		referenceTableHeaderUI = new MultiRowTableHeaderUI();
		setUI(referenceTableHeaderUI);
	}

	/**
	 * Sets the protected field directly, bypassing the superclass setter and its property-change
	 * event.
	 */
	public void setReorderingAllowed(boolean b) {
		reorderingAllowed = b;
	}

	public IBasicColumn getColumnByNr(int nr) {
		return ((ITableModelExtended) table.getModel()).getBasicColumn(nr);
	}
	
	public int getColumnOrdering(int col){
		int order = ((ITableModelExtended) table.getModel()).getColumnDataOrdering(col);
		return order;
	}
	
	public boolean isColumnSpecialDelimiter(int col){
		return ((JTableExtended)table).isColumnSpecialDelimiter(col); 
	}

	public Dimension getPreferredSize() {
		
		Dimension size = super.getPreferredSize();
		JTableExtended table = (JTableExtended) getTable();
		int tempint = -1;
		boolean wasstd = false;
		int aux;
		// Worked example, two levels with default height 40: with no custom heights the sum is -1
		// + 20 + 20 = 39. With level 0 fixed at 30 it is -1 + 30 + 20 = 49, plus 1 because a
		// custom height was seen, giving 50.
		for (int i = 0; i < table.getHeaderlevel() + 1; i++) {
			
			if (table.getNonStandardHeaderHeight(i) >= 0) {
				aux = table.getNonStandardHeaderHeight(i);
				wasstd = true;
			} else {
				aux = size.height / (table.getHeaderlevel() + 1);
			}
			
			tempint += aux;

			// Clamps the -1 start to 0 when a level is fixed at height 0, so a single level fixed
			// at 0 yields 0 rather than being dropped.
			if (tempint < 0 && table.getNonStandardHeaderHeight(i) == 0)
				tempint = 0;
		}
		if (wasstd)
			tempint += 1;
		if (tempint >= 0)
			size.height = tempint;

		// A positive height reported by the UI replaces the computed value entirely.
		if ((referenceTableHeaderUI != null)) {
			if (referenceTableHeaderUI.getHeaderheight() > 0)
				size.height = referenceTableHeaderUI.getHeaderheight();

		}

		return size;
	}
}
