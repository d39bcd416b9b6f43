package pl.com.galnolix.retail.databuffer;

/**
 * Immutable name and title pair behind ITableModelColumnDef. The constructor builds new strings
 * from both arguments, so a null argument throws NullPointerException.
 */
class TTableModelColumnDef implements ITableModelColumnDef {
	
	private String locTitle = "";
	private String locName = "";
	
	@Override
	public  String getColumnName() {
		return this.locName;
	}
	
	@Override
	public  String getColumnTitle() {
		return this.locTitle;
	}
	
	TTableModelColumnDef(String columnName, String columnTitle) {
		this.locName = new String(columnName);
		this.locTitle = new String(columnTitle);
	}

}
