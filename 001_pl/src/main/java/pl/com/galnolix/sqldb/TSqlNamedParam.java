/*
 * Holds one named statement parameter: its name, a ParamType fixed by the constructor that was
 * called, a value prepared for JDBC and a null flag. BigDecimal values are wrapped through
 * TNumbersFactory. IDateTime and Date values become java.sql.Timestamp. A null argument to any
 * object-typed constructor goes through setNull, which stores the text "NULL" and raises the flag,
 * so callers must test isNullValue rather than the value. The getters only return what the
 * constructor stored.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSqlNamedParam implements ISqlDbStatementNamedParam {
  private ParamType locType;
  private Object locValue;
  private String locName;
  private boolean locIsNULL = false;

  TSqlNamedParam(String aName, BigDecimal aValue) {
    this.locType = ParamType.NUMBER;
    this.locName = aName;
    this.locIsNULL = false;
    // The null test comes before the conversion, so TNumbersFactory is only ever given a non-null
    // BigDecimal.
    if (aValue == null)
      setNull();
    else
      this.locValue = TNumbersFactory.createNumber(aValue);
  }

  TSqlNamedParam(String aName, String aValue) {
    this.locType = ParamType.STRING;
    this.locValue = aValue;
    this.locName = aName;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }

  TSqlNamedParam(String aName, Integer aValue) {
    this.locType = ParamType.INTEGER;
    this.locValue = aValue;
    this.locName = aName;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }
  
  /**
   * A primitive int cannot be null, so this form never marks the parameter as NULL.
   */
  TSqlNamedParam(String aName, int aValue) {
    this.locType = ParamType.INTEGER;
    this.locValue = new Integer(aValue);
    this.locName = aName;
    this.locIsNULL = false;
  }

  TSqlNamedParam(String aName, INumber aValue) {
    this.locType = ParamType.NUMBER;
    this.locValue = aValue;
    this.locName = aName;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
  }

  TSqlNamedParam(String aName, IDateTime aValue) {
    this.locType = ParamType.TIMESTAMP;
    this.locName = aName;
    this.locIsNULL = false;
    // The IDateTime is reduced to milliseconds through the Date its getTime returns, then turned
    // into a Timestamp.
    if (aValue == null)
      setNull();
    else
      this.locValue = new java.sql.Timestamp(aValue.getTime().getTime());
  }
  
  TSqlNamedParam(String aName, Date aValue) {
    this.locType = ParamType.TIMESTAMP;
    this.locName = aName;
    this.locIsNULL = false;
    if (aValue == null)
      setNull();
    else
      this.locValue = new java.sql.Timestamp(aValue.getTime());
  }

  /**
   * Builds a parameter that is NULL from the start, so the column type is still known without any
   * value.
   */
  TSqlNamedParam(String aName, ParamType aParamType) {
    this.locType = aParamType;
    this.locValue = new String("NULL");
    this.locName = aName;
    this.locIsNULL = true;
  }

  /**
   * The flag, not the stored text, is what tells a NULL apart from a real STRING parameter whose
   * value is "NULL".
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
  public String getName() {
    return this.locName;
  }
}
