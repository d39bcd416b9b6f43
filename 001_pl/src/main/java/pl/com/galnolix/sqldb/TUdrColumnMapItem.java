/*
 * One column map entry for UdrRowConverter, pairing a column number with a UdrStruct field type.
 * There are no setters, so both values stay as the constructor set them.
 */
package pl.com.galnolix.sqldb;

import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

class TUdrColumnMapItem implements UdrRowConverter.UdrColumnMapItem {
  private int locColNum = 0;
  private UdrStruct.FieldType locColType = UdrStruct.FieldType.STRING; 
  
  TUdrColumnMapItem(int aColNum, UdrStruct.FieldType aColType) {
    this.locColNum = aColNum;
    this.locColType = aColType;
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
