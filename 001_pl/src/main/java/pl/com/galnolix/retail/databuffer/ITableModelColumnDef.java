/*
 * Pairs a column's internal name with its display title.
 */
package pl.com.galnolix.retail.databuffer;

public interface ITableModelColumnDef {
	public String getColumnName();
	public String getColumnTitle();
}
