package pl.com.galnolix.retail.product;

import javax.swing.table.AbstractTableModel;

/**
 * The Class TCategoryGroupTableModel.
 */
public class TCategoryGroupTableModel extends AbstractTableModel{

	private static final long serialVersionUID = 1L;
	
	/** The loc pg le. */
	private ICategoryGroupListEditor locPgLe = null;
	
	/** The loc pg tab. */
	private ICategoryGroupTable locPgTab = null;
	
	//	---------------------------------------
	//	Constructor
	//	---------------------------------------
	/**
	 * Instantiates a new t category group table model.
	 *
	 * @param PgLe the pg le
	 */
	public TCategoryGroupTableModel(ICategoryGroupListEditor PgLe){
		// Used only when no ICategoryGroupTable is given; locPgTab stays null in this case.
		locPgLe = PgLe;
	}
	
	//	---------------------------------------
	//	Constructor
	//	---------------------------------------
	/**
	 * Instantiates a new t category group table model.
	 *
	 * @param PgTab the pg tab
	 */
	public TCategoryGroupTableModel(ICategoryGroupTable PgTab){
		// When set, this table takes priority over the editor in every method.
		locPgTab = PgTab;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// Exactly one source is set by each constructor. The table is checked first and the editor
		// is the fallback.
		if (locPgTab!=null) return locPgTab.getCount();
		return locPgLe.getCount();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		// Single column holding the group name.
		return 1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			if (locPgTab != null) return new String(locPgTab.getNameAt(rowIndex));
			else return new String(locPgLe.getNameAt(rowIndex));
		} catch (ProductGroupInvalidParameterException e) {
			
		}
		// An invalid row index shows an empty cell instead of throwing.
		return new String("");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column){
		return Messages.getInstance().getString("TProductGroupTableModel.Nazwa");
	}
}
