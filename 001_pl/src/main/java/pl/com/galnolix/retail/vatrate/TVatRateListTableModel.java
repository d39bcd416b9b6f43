package pl.com.galnolix.retail.vatrate;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a list of VAT rates.
 *
 */
class TVatRateListTableModel extends AbstractTableModel {

	private IVatRateListEditor locVrle = null;
	
	private String locNameColumnName = ""; //$NON-NLS-1$
		
	private static final long serialVersionUID = 1L;

	/**
	 * Creates instance of the VatRateListTableModel class.
	 * 
	 * @param vrle
	 *            The IVatRateListEditor used by this table model.
	 * @param nameColumnName
	 * 			  The name of the column in the table that contents will be created by this table model.
	 */
	TVatRateListTableModel(IVatRateListEditor vrle, String nameColumnName) {
		
		locVrle = vrle;
		locNameColumnName = new String(nameColumnName);
	}

	public int getRowCount() {
		return locVrle.getCount();
	}

	public int getColumnCount() {
		return 1;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		// An empty name is shown for any row the editor rejects, so the table never fails on a
		// stale row index.
		String vatRateName = ""; //$NON-NLS-1$
		try {
			vatRateName = locVrle.getNameAt(rowIndex);
		} catch (VatRateInvalidParameterException ex) {
		}

		return vatRateName;
	}

	@Override
	public String getColumnName(int arg0) {

		return locNameColumnName;
	}
}
