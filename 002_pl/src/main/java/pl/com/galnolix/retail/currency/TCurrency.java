/*
 * Holds one currency record in memory. It is built empty or from a stored UdrStruct, changed
 * through setters, turned back into a struct with asUdr for writing, and updated from that write's
 * result through setWriteResult. ExternalId, HasRateLog and HideOnPos are read only when the
 * struct contains them. The rate-log block of dates, rates, spreads and table numbers is read,
 * copied and written only while hasRateLog is true. Rate drives both conversions to and from the
 * default currency, each rounded to two decimal places.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Package-private implementation of ICurrency.
 */
class TCurrency implements ICurrency {
  
  /**
   * Holds the null identifier until setWriteResult takes one from a write result.
   */
  private UdrIdentifier DbId = null;
  /**
   * Starts at one, so a new currency converts sums at face value apart from rounding to two
   * places.
   */
  private INumber       Rate = TNumbersFactory.ONE;
  private boolean       ChangePayoutAllowed = false;
  private boolean       DefaultCurrency = false;
  private boolean       Deleted = false;
  private boolean       ReadOnly = false;
  private String        Abbreviation = "";
  private String        Name = "";  
  private String        Kod = "";
  private String        locExternalId = "";
  
  /**
   * Controls whether the rate-log fields below are read by the struct constructor, copied by
   * duplicate and added by asUdr; while it is false, none of the three touches them.
   */
  private boolean hasRateLog = false;
  
  /**
   * Among the rate-log fields, only tableDate and sellTableNumber have accessors; the rest reach
   * callers only through asUdr.
   */
  private IDateTime     tableDate = null;
  private INumber       srcSellRate = null;
  private INumber       srcPurchRate = null;
  private INumber       sellSpread = null;
  private INumber       purchSpread = null;
  private INumber       sellRate = null;
  private INumber       purchRate = null;
  private String        sellTableNumber = null;
  private String        purchTableNumber = null;

  private int locHideOnPos = 0;
  
  /**
   * Creates an unsaved currency with the null identifier; every other field keeps its declared
   * default.
   */
  TCurrency() {
    DbId = UdrFactory.createNullIdentifier();
    Deleted = false;
    ReadOnly = false;
  }

  /**
   * Loads a stored record. The nine base fields are read without a presence check, so the struct
   * must hold them, and any UdrException from a read propagates to the caller. The three optional
   * fields keep their defaults when absent.
   */
  TCurrency(UdrStruct qdr) throws UdrException {
    DbId = qdr.getFieldIdentifierValue("CurrencyId");
    Deleted = qdr.getFieldBooleanValue("IsDeleted");
    ReadOnly = qdr.getFieldBooleanValue("IsReadOnly");
    Name = qdr.getFieldStringValue("Name");
    Rate = TNumbersFactory.createNumber(qdr.getFieldBigDecimalValue("Rate"));
    Kod = qdr.getFieldStringValue("Code");
    Abbreviation = qdr.getFieldStringValue("Abbreviation");
    DefaultCurrency = qdr.getFieldBooleanValue("IsDefaultCurrency");
    ChangePayoutAllowed = qdr.getFieldBooleanValue("IsPayoutAllowed");
    if(qdr.hasField("ExternalId"))
      locExternalId = qdr.getFieldStringValue("ExternalId");
    if(qdr.hasField("HasRateLog"))
      hasRateLog = qdr.getFieldBooleanValue("HasRateLog");
    if(qdr.hasField("HideOnPos"))
      locHideOnPos = qdr.getFieldIntegerValue("HideOnPos");

    // Runs only when HasRateLog was present and true. Each rate-log number or string stays null
    // when the struct holds null for it.
    if ( hasRateLog ) {
      tableDate = TDateTimeFactory.createDateTime( qdr.getFieldDateValue("Date") );
      srcSellRate = (qdr.getFieldBigDecimalValue("SrcSellRate")==null) ? null : TNumbersFactory.createNumber( qdr.getFieldBigDecimalValue("SrcSellRate") );
      srcPurchRate = (qdr.getFieldBigDecimalValue("SrcPurchRate")==null) ? null : TNumbersFactory.createNumber( qdr.getFieldBigDecimalValue("SrcPurchRate") );
      sellSpread = (qdr.getFieldBigDecimalValue("SellSpread")==null) ? null : TNumbersFactory.createNumber( qdr.getFieldBigDecimalValue("SellSpread") );
      purchSpread = (qdr.getFieldBigDecimalValue("PurchSpread")==null) ? null : TNumbersFactory.createNumber( qdr.getFieldBigDecimalValue("PurchSpread") );
      sellRate = (qdr.getFieldBigDecimalValue("SellRate")==null) ? null : TNumbersFactory.createNumber( qdr.getFieldBigDecimalValue("SellRate") );
      purchRate = (qdr.getFieldBigDecimalValue("PurchRate")==null) ? null : TNumbersFactory.createNumber( qdr.getFieldBigDecimalValue("PurchRate") );
      sellTableNumber = (qdr.getFieldStringValue("SellTableNumber")==null) ? null : new String( qdr.getFieldStringValue("SellTableNumber") );
      purchTableNumber = (qdr.getFieldStringValue("PurchTableNumber")==null) ? null : new String( qdr.getFieldStringValue("PurchTableNumber") );
    }
    
  }
    
  /**
   * Copies every field. With sameID false, the copy keeps the null identifier from the no-argument
   * constructor, so its setWriteResult will take the identifier from the next write result. Rate
   * is assigned as the same reference, while the rate-log values pass through
   * TNumbersFactory.createNumber or new String.
   */
  public ICurrency duplicate(boolean sameID) {
    TCurrency result = new TCurrency();
    result.Deleted = this.Deleted;
    result.ReadOnly = this.ReadOnly;
    result.Rate = this.Rate;
    result.Abbreviation = this.Abbreviation;
    result.DefaultCurrency = this.DefaultCurrency;
    result.ChangePayoutAllowed = this.ChangePayoutAllowed;
    result.Name = this.Name;
    result.Kod = this.Kod;
    // A null ExternalId, which the struct can supply, is not copied, so the copy keeps its default
    // empty string.
    if(this.locExternalId != null)
      result.locExternalId = new String(this.locExternalId);
    
    if (sameID)
      result.DbId = this.DbId.duplicateUdr();
    
    result.hasRateLog = hasRateLog;
    
    result.locHideOnPos = locHideOnPos;
    
    // When hasRateLog is false, the copy's rate-log fields stay null.
    if ( hasRateLog ) {
      result.tableDate = TDateTimeFactory.createDateTime(tableDate);
      if ( srcSellRate != null ) result.srcSellRate = TNumbersFactory.createNumber( srcSellRate );
      if ( srcPurchRate != null ) result.srcPurchRate = TNumbersFactory.createNumber( srcPurchRate );
      if ( sellSpread != null ) result.sellSpread = TNumbersFactory.createNumber( sellSpread );
      if ( purchSpread != null ) result.purchSpread = TNumbersFactory.createNumber( purchSpread );
      if ( sellRate != null ) result.sellRate = TNumbersFactory.createNumber( sellRate );
      if ( purchRate != null ) result.purchRate = TNumbersFactory.createNumber( purchRate );
      if ( sellTableNumber != null) result.sellTableNumber = new String( sellTableNumber );
      if ( purchTableNumber != null) result.purchTableNumber = new String( purchTableNumber );
    }    
    return result;
    
  }
  
  public String getName() {
    return new String(Name);
  }

  public void setName(String value) {
    Name = value;
  }

  public String getCode() {
    return new String(Kod);
  }

  public void setCode(String value) {
    Kod = value;
  }

  public String getAbbreviation() {
    return new String(Abbreviation);
  }

  public void setAbbreviation(String value) {
    Abbreviation = value;
  }
  
  public INumber getRate() {
    return TNumbersFactory.createNumber(Rate);
  }

  public void setRate(INumber value) {
    this.Rate = value; 
  }

  public boolean isDefaultCurrency() {
    return this.DefaultCurrency;
  }

  public void setDefaultCurrency(boolean value) {
    this.DefaultCurrency = value;
  }

  public boolean isChangePayoutAllowed() {
    return this.ChangePayoutAllowed;
  }

  public void setChangePayoutAllowed(boolean value) {
    ChangePayoutAllowed = value;
  }

  /**
   * Returns a duplicate of the identifier rather than the stored instance.
   */
  public UdrIdentifier getId() {
    return this.DbId.duplicateUdr();
  }

  public boolean isDeleted() {
    return this.Deleted;
  }

  public boolean isReadOnly() {
    return this.ReadOnly;
  }

  public boolean hasRateLog() {
    return hasRateLog;
  }

  public void setHasRateLog( boolean value ) {
    hasRateLog = value;
  }
  
  public IDateTime getTableDate() {
    return tableDate;
  }

  public void setTableDate( IDateTime value ) {
    tableDate = value;
  }
  
  public String getSellTableNumber() {
    return sellTableNumber;
  }

  public void setSellTableNumber( String value ) {
    sellTableNumber = value;
  }
  
  /**
   * Converts an amount in this currency to the default currency by multiplying it by Rate and
   * rounding to two places; for example, 10 at rate 4.35 gives 43.50.
   */
  public INumber calculateToDefault(INumber sum) {
    return sum.multiply(Rate).round(2);
  }

  /**
   * Reverses calculateToDefault by dividing by Rate to two places; for example, 43.50 at rate 4.35
   * gives 10.00. A zero rate skips the division and returns a number with defsum's value
   * unchanged.
   */
  public INumber calculateToOriginal(INumber defsum) {
    if (Rate.isZero())
      return TNumbersFactory.createNumber(defsum);
    else
      return defsum.divideStd(Rate, 2);
  }

  /**
   * Builds the struct to write under the same field names the struct constructor reads. ExternalId
   * is added only when non-null, while HasRateLog and HideOnPos are always added.
   */
  public UdrStruct asUdr() {
    TBasicUdrStruct result = new TBasicUdrStruct();
    
    result.addIdentifierValue( "CurrencyId", DbId.duplicateUdr() );
    result.addBooleanValue( "IsDeleted", new Boolean(Deleted) );
    result.addBooleanValue( "IsReadOnly", new Boolean(ReadOnly) );
    result.addStringValue( "Name", new String(Name));    
    result.addBigDecimalValue( "Rate", TNumbersFactory.createNumber(Rate).asBigDecimal());
    result.addStringValue( "Code", new String(Kod) );
    result.addStringValue( "Abbreviation", new String(Abbreviation) );
    result.addBooleanValue( "IsDefaultCurrency", new Boolean(DefaultCurrency) );
    result.addBooleanValue( "IsPayoutAllowed", new Boolean( ChangePayoutAllowed ) );
    if (locExternalId != null)
      result.addStringValue( "ExternalId", new String( locExternalId ) );
    result.addBooleanValue( "HasRateLog", new Boolean( hasRateLog ) );
    result.addIntegerValue( "HideOnPos", new Integer( locHideOnPos ) );
    
    if ( hasRateLog ) {
      // In the rate-log block, Date is added unconditionally, while each of the other values may
      // be added as null.
      result.addDateValue( "Date", TDateTimeFactory.createDateTime(tableDate).getTime() );
      result.addBigDecimalValue( "SrcSellRate", srcSellRate == null ? null : TNumbersFactory.createNumber(srcSellRate).asBigDecimal() );
      result.addBigDecimalValue( "SrcPurchRate", srcPurchRate == null ? null : TNumbersFactory.createNumber(srcPurchRate).asBigDecimal() );
      result.addBigDecimalValue( "SellSpread", sellSpread == null ? null : TNumbersFactory.createNumber(sellSpread).asBigDecimal() );
      result.addBigDecimalValue( "PurchSpread", purchSpread == null ? null : TNumbersFactory.createNumber(purchSpread).asBigDecimal() );
      result.addBigDecimalValue( "SellRate", sellRate == null ? null : TNumbersFactory.createNumber(sellRate).asBigDecimal() );
      result.addBigDecimalValue( "PurchRate", purchRate == null ? null : TNumbersFactory.createNumber(purchRate).asBigDecimal() );
      result.addStringValue("SellTableNumber", sellTableNumber == null ? null : new String(sellTableNumber) );
      result.addStringValue("PurchTableNumber", purchTableNumber == null ? null : new String(purchTableNumber) );
    } 

    return result;
  }

  /**
   * Applies a write result. The identifier is taken from the struct only while this record still
   * holds the null one, so a saved record keeps its identifier across later writes. IsDeleted is
   * refreshed on every call, and all other fields are left as they are.
   */
  public void setWriteResult(UdrStruct qdr) throws UdrException {
    if (DbId.isNull())
      DbId = qdr.getFieldIdentifierValue("CurrencyId").duplicateUdr();
    
    Deleted = qdr.getFieldBooleanValue("IsDeleted");    
  }

  public String getExternalId() {
    return locExternalId;
  }

  public void setExternalId(String value) {
    locExternalId = new String(value);    
  }

  /**
   * Stored as a plain int with no range check; asUdr always writes it.
   */
  @Override
  public void setHideOnPos(int hideOnPos) {
    locHideOnPos = hideOnPos;  
  }

  @Override
  public int getHideOnPos() {
    return locHideOnPos;
  }
  
}
