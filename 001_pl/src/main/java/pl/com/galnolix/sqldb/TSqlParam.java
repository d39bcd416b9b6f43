/*
 * Holds one positional statement parameter: its index, a ParamType chosen by the constructor, a
 * JDBC-ready value and a null flag. Each object-typed constructor first computes the converted
 * value behind a null guard. When the argument was null, setNull then replaces that value with the
 * text "NULL" and raises the flag. BigDecimal goes through TNumbersFactory, and IDateTime and Date
 * become java.sql.Timestamp. The index is stored as given, with no range check.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSqlParam implements ISqlDbStatementParam {
  private ParamType locType;
  private Object locValue;
  private int locInx;
  private boolean locIsNULL = false;

  /**
   * As in the named form, a null value becomes NULL.
   */
  TSqlParam(int aInx, BigDecimal aValue) {
    this.locType = ParamType.NUMBER;
    // The ternary keeps null away from TNumbersFactory; for a null argument, setNull below
    // overwrites the null with "NULL".
    this.locValue = aValue == null ? null : TNumbersFactory.createNumber(aValue);
    this.locInx = aInx;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }

  TSqlParam(int aInx, String aValue) {
    this.locType = ParamType.STRING;
    this.locValue = aValue;
    this.locInx = aInx;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }

  TSqlParam(int aInx, Integer aValue) {
    this.locType = ParamType.INTEGER;
    this.locValue = aValue;
    this.locInx = aInx;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }
  
  /**
   * A primitive int is never null, so this parameter is never flagged as NULL.
   */
  TSqlParam(int aInx, int aValue) {
    this.locType = ParamType.INTEGER;
    this.locValue = new Integer(aValue);
    this.locInx = aInx;
    this.locIsNULL = false;
  }
  
  TSqlParam(int aInx, INumber aValue) {
    this.locType = ParamType.NUMBER;
    this.locValue = aValue;
    this.locInx = aInx;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }

  /**
   * A null IDateTime becomes a NULL timestamp.
   */
  TSqlParam(int aInx, IDateTime aValue) {
    this.locType = ParamType.TIMESTAMP;
    // The IDateTime is reduced to milliseconds through the Date returned by getTime.
    this.locValue = aValue == null ? null : new java.sql.Timestamp(aValue.getTime().getTime());
    this.locInx = aInx;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }
  
  /**
   * A null Date also becomes a NULL timestamp.
   */
  TSqlParam(int aInx, Date aValue) {
    this.locType = ParamType.TIMESTAMP;
    this.locValue = aValue == null ? null : new java.sql.Timestamp(aValue.getTime());
    this.locInx = aInx;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }

  /**
   * Creates a parameter that is NULL from the start but still carries its column type.
   */
  TSqlParam(int aInx, ParamType aParamType) {
    this.locType = aParamType;
    this.locValue = new String("NULL");
    this.locInx = aInx;
    this.locIsNULL = true;
  }

  /**
   * Only the flag separates a NULL from a STRING parameter whose real value is "NULL".
   */
  private void setNull() {
    this.locValue = new String("NULL");
    this.locIsNULL = true;
  }

  @Override
  public ParamType getType() {
    return this.locType;
  }

  @Override
  public Object getValue() {
    return this.locValue;
  }

  @Override
  public boolean isNullValue() {
    return this.locIsNULL;
  }

  @Override
  public int getIndex() {
    return this.locInx;
  }
}
