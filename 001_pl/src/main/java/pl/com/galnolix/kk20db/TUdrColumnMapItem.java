/*
 * Holds a column number and a UdrStruct.FieldType, set once in the constructor and returned
 * unchanged, as one column mapping entry for UdrRowConverter.
 */
package pl.com.galnolix.kk20db;

import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TUdrColumnMapItem implements UdrRowConverter.UdrColumnMapItem {
	private int locColNum = 0;
	private UdrStruct.FieldType locColType = UdrStruct.FieldType.STRING; 
	
	public TUdrColumnMapItem(int anColNum, UdrStruct.FieldType anColType) {
		locColNum = anColNum;
		locColType = anColType;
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
