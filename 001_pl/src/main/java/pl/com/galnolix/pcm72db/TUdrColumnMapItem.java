/*
 * Holds one entry of a row converter's column map: the position of a column in the row array and
 * its UDR field type, both set by the constructor.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TUdrColumnMapItem implements UdrRowConverter.UdrColumnMapItem {

	private int locColNum = 0;
	private UdrStruct.FieldType locColType = UdrStruct.FieldType.STRING;
	
	public TUdrColumnMapItem(int locColNum, UdrStruct.FieldType locColType) {

		this.locColNum = locColNum;
		this.locColType = locColType;
	}

	public int getColumnNumber() {
		return locColNum;
	}

	public UdrStruct.FieldType getColumnType() {
		return locColType;
	}

}
