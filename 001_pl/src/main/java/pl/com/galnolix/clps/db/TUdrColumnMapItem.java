/*
 * Fixed pairing of a result column number with the UDR field type it converts to, handed to
 * UdrRowConverter as one column mapping. Both values are set once in the constructor.
 */
package pl.com.galnolix.clps.db;

import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

class TUdrColumnMapItem implements UdrRowConverter.UdrColumnMapItem {

	private int locColNum = 0;
	private UdrStruct.FieldType locColType = UdrStruct.FieldType.STRING;

    TUdrColumnMapItem(int colNum, UdrStruct.FieldType colType) {
		locColNum = colNum;
		locColType = colType;
	}

	@Override
	public int getColumnNumber() {
		return locColNum;
	}

	@Override
	public UdrStruct.FieldType getColumnType() {
		return locColType;
	}
}
