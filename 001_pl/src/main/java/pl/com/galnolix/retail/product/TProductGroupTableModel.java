/*
 * Swing table model that shows a single column of product group names. The names are read either
 * from an IProductGroupTable view or from an IProductGroupListEditor, depending on which
 * constructor was used.
 */
package pl.com.galnolix.retail.product;

import javax.swing.table.AbstractTableModel;

public class TProductGroupTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private IProductGroupListEditor locPgLe = null;				//referencja do listy
	private IProductGroupTable locPgTab = null;
	
	/**
	 * Domyślny konstruktor klasy <code>TProductGroupTableModel</code>.
	 * 
	 * @param pg - referencja do listy grup asortymentowych
	 */
	public TProductGroupTableModel(IProductGroupListEditor pg) {
		super();
		locPgLe = pg;
		locPgTab = null;
	}
	
	public TProductGroupTableModel(IProductGroupTable pgTab) {
		super();
		locPgLe = null;
		locPgTab = pgTab;
	}
	
	
	/**
	 * The table source takes precedence when it is set, and otherwise the list editor must be
	 * non-null.
	 */
	public int getRowCount() {
		if(locPgTab != null){
			return locPgTab.getCount();
		}
		return locPgLe.getCount();
	}

	public int getColumnCount() {
		/*
		 * jedna kolumna: 
		 * 1. NAZWA
		 */
		return 1;
	}

	/**
	 * Formatowanie zawartości komórek podglądu
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// An invalid row gives an empty cell instead of an exception. columnIndex is not consulted
		// because there is only one column.
		try {
			if(locPgTab != null){
				return new String(locPgTab.getNameAt(rowIndex));
			}
			return new String(locPgLe.getNameAt(rowIndex));
		} catch (ProductGroupInvalidParameterException e) {
			return "";
		}
	}

	/**
	 * Every column index gets the same localized name header.
	 */
	public String getColumnName(int column) {
		/*
		 * sformatowanie nagłówków
		 */
		return Messages.getInstance().getString("TProductGroupTableModel.Nazwa");//$NON-NLS-1$
	}
}
