/*
 * Immutable pair of a column's position in a row array and its field type, returned by column map
 * lookups.
 */
package pl.com.galnolix.udr;

class TUdrColumnMapItem implements UdrRowConverter.UdrColumnMapItem {

	private int locColNum = 0;
	private UdrStruct.FieldType locColType = UdrStruct.FieldType.STRING;
	
	TUdrColumnMapItem(int columnNumber, UdrStruct.FieldType columnType) {
		super();
		this.locColNum = columnNumber;
		this.locColType = columnType;
	}

	public int getColumnNumber() {
		return locColNum;
	}

	public UdrStruct.FieldType getColumnType() {
		return locColType;
	}

}
