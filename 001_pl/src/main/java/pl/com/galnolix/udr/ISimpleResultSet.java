/*
 * Row-by-row view of a query result: advance with nextRow, read column values by index, then
 * close.
 */
package pl.com.galnolix.udr;

public interface ISimpleResultSet {

	// close()
	public void close();	
	
	// Pobieramy wartosc
	public Object getValue(final int index) throws UdrException;

	// Informacje o kolumnach
	public String[] getColumnNames();
	public UdrStruct.FieldType[] getColumnTypes();	
	
	public boolean nextRow() throws UdrException;
}
