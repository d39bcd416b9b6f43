/*
 * Static entry points for index records and column definitions. The TIndexRec2 and
 * TTableModelColumnDef constructors are reachable only inside this package.
 */
package pl.com.galnolix.retail.databuffer;

public class TDataBufferFactory 
{
	public static TIndexRec createIndexRec(int rowNo) {
		return new TIndexRec(rowNo);
	}
	
	public static TIndexRec2 createIndexRec2(int rowNo, int rowSubNo) {
		return new TIndexRec2(rowNo, rowSubNo);
	}
	
	public static ITableModelColumnDef createColumnDef(String columnName, String columnTitle) {
		return new TTableModelColumnDef(columnName, columnTitle);
	}

}
