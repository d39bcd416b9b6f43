/*
 * Shows the barcodes held by an IBarcodeListEditor as a read-only Swing table. The columns are the
 * code, the multiplier formatted to two decimals and the weighed flag, followed by the product
 * name and price level when the constructor flag is set. The row count is read from the editor on
 * every call, and each cell is fetched from it afresh.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Model wyswietlania listy kodów kreskowych produktu
 */

class TBarcodeListTableModel extends AbstractTableModel{

	private static final long serialVersionUID = 1L;

	// obiekt edytora listy kodow
	private IBarcodeListEditor locTable=null;
	
	// czy wyswietlane sa pola z poziomem cen i nazwa produktu
	private boolean locIsPriceLevelAndPriceName=false;
	
	// log
	private IEventJournal locLog=null;
	
	// konstruktor
	TBarcodeListTableModel(IBarcodeListEditor table, boolean isPriceLevelAndPriceName, IEventJournal log){
		this.locTable=table;
		this.locIsPriceLevelAndPriceName=isPriceLevelAndPriceName;
		this.locLog=log;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		Object rv="";
		try{
			// Rows past the editor's count give Boolean false in the checkbox column and an empty
			// string elsewhere. If ProductPropertyNotFoundException is thrown, it is logged at
			// INFO and the cell shows an empty string.
			if (row<locTable.getCount()){
				switch (col){
				case 0: rv=locTable.getCodeAt(row); break;
				case 1: rv=new String(locTable.getMultiplierAt(row).toStringFormatted("0.00")); break;
				case 2: rv=new Boolean(locTable.isWeighedAt(row)); break;
				case 3: rv=new String(locTable.getProductNameAt(row)); break;
				case 4: rv=Integer.toString(locTable.getProductPriceLevel(row)); break;
				default: rv=new String(Messages.getInstance().getString("TBarcodeListTableModel.brak_danych"));
				}
			} else if (col!=CHECKCOL){
					rv="";
			} else{
				rv=new Boolean(false);
			}
		} catch (ProductPropertyNotFoundException e) {
			locLog.logEvent(Level.INFO, "", e);
		}
		return rv;
	}
	
	@Override
	public String getColumnName(int col){
		if (col==0) return Messages.getInstance().getString("TBarcodeListTableModel.Kod");
		if (col==1) return Messages.getInstance().getString("TBarcodeListTableModel.Mnoznik");
		if (col==2) return Messages.getInstance().getString("TBarcodeListTableModel.Domyslny");
		if (col==3) return Messages.getInstance().getString("TBarcodeListTableModel.Nazwa");
		if (col==4) return Messages.getInstance().getString("TBarcodeListTableModel.Poziom_cen");
		return "";
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		// Probes row 0. With an empty list the out-of-range branch still returns Boolean for
		// column 2 and String for the others, so column 2 keeps its checkbox type.
		return getValueAt(0,col).getClass();
	}
	
	@Override
	public int getColumnCount() {
		if (locIsPriceLevelAndPriceName) return 5;
		return 3;
	}
	
	@Override
	public int getRowCount() {
		return locTable.getCount();
	}

	/**
	 * Must match case 2 in getValueAt, the weighed column.
	 */
	private final int CHECKCOL=2;
}
