/*
 * Declares the contract for one currency record: its identifier with deleted and read-only flags,
 * name, code and abbreviation, and an exchange rate with conversions to and from the default
 * currency. It also covers optional rate-log data and conversion to and from a UdrStruct for
 * storage. A caller builds the struct to write with asUdr, then passes the stored result back
 * through setWriteResult.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrency { 

  public UdrIdentifier getId();
  public boolean isDeleted();
  public boolean isReadOnly();

  /**
   * sameId chooses whether the copy keeps this record's identifier or starts with none of its own.
   */
  public ICurrency duplicate(boolean sameId);
  
  public String getName();
  public void setName(String value);

  public String getCode();
  public void setCode(String value);
  public String getAbbreviation();
  public void setAbbreviation(String value);

  public INumber getRate();
  public void setRate(INumber value);
  
  public boolean isDefaultCurrency();
  public void setDefaultCurrency(boolean value);

  public boolean isChangePayoutAllowed();
  public void setChangePayoutAllowed(boolean value);

  public INumber calculateToDefault(INumber sum);
  public INumber calculateToOriginal(INumber defsum);
  
  public UdrStruct asUdr();
  public void setWriteResult(UdrStruct qdr) throws UdrException;

  public String getExternalId();
  public void setExternalId(String value);
  
  public boolean hasRateLog();
  public void setHasRateLog( boolean value );

  public IDateTime getTableDate();  
  public void setTableDate( IDateTime value );
  
  public String getSellTableNumber();
  public void setSellTableNumber(String value);
  
  public void setHideOnPos(int value);
  public int getHideOnPos();
}
