/*
 * Holds one currency record in memory and converts it to and from a UdrStruct field map. The
 * UdrStruct constructor reads named fields, asUdr writes the same names back, and setWriteResult
 * takes the identifier and deleted flag returned by a write. Amounts move between this currency
 * and the default one through Rate: calculateToDefault multiplies by it and calculateToOriginal
 * divides by it. The exchange-table fields are read, duplicated and written only while hasRateLog
 * is true, and duplicate keeps the identifier only when asked to.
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

class TCurrency implements ICurrency {
	/**
	 * Starts as a null identifier for a record not yet written; setWriteResult fills it in only
	 * while it is still null.
	 */
	private UdrIdentifier DbId = null;
	/**
	 * Defaults to one, so until a rate is set both conversion methods return the amount unchanged
	 * apart from rounding.
	 */
	private INumber Rate = TNumbersFactory.ONE;
	private boolean ChangePayoutAllowed = false;
	private boolean DefaultCurrency = false;
	private boolean Deleted = false;
	private boolean ReadOnly = false;
	private String Abbreviation = "";
	private String Name = "";
	private String Kod = "";
	/**
	 * Blank by default; the UdrStruct constructor replaces it only when the record has an
	 * ExternalId field, and asUdr writes it whenever it is not null.
	 */
	private String locExternalId = "";
	
	/**
	 * Gates the exchange-table fields below: they are read from the record, duplicated and written
	 * by asUdr only while this is true, and otherwise stay null.
	 */
	private boolean hasRateLog = false;
	private IDateTime tableDate = null; //Nagłówek tabeli kursowej
	private INumber srcSellRate = null; //Kurs SBCO.Sell.Rate z którego zostały wyliczone kolumny sprzedaży
	private INumber srcPurchRate = null; //Kurs SBCO.Purch.Rate z którego zostały wyliczone kolumny kupna
	private INumber sellSpread = null;	//Jaka część różnicy między SBCO.Sell.Rate z tabeli i SBCO.Sell.Rate ze sklepu idzie na bank
	private INumber purchSpread = null; //Jaka część różnicy między SBCO.Purch.Rate z tabeli i SBCO.Purch.Rate ze sklepu idzie na bank
	private INumber sellRate = null; //Kurs sprzedaży, czyli cena w naszym sklepie
	private INumber purchRate = null; //Kurs kupna, czyli cena w naszym sklepie
	private String sellTableNumber = null; //Numer tabeli kursowej dla sprzedaży
	private String purchTableNumber = null; //Numer tabeli kursowej dla kupna

	
	/**
	 * Creates a blank record that has not yet been stored, keeping the field defaults above.
	 */
	TCurrency(){
		DbId = UdrFactory.createNullIdentifier();
		Deleted = false;
		ReadOnly = false;
	}
	
	/**
	 * Reads CurrencyId, IsDeleted, IsReadOnly, Name, Rate, Code, Abbreviation, IsDefaultCurrency
	 * and IsPayoutAllowed unconditionally, while ExternalId and HasRateLog are first checked with
	 * hasField.
	 */
	TCurrency(UdrStruct dataItem)	throws UdrException{
		DbId = dataItem.getFieldIdentifierValue("CurrencyId");
		Deleted = dataItem.getFieldBooleanValue("IsDeleted");
		ReadOnly = dataItem.getFieldBooleanValue("IsReadOnly");
		Name = dataItem.getFieldStringValue("Name");
		Rate = TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("Rate"));
		Kod = dataItem.getFieldStringValue("Code");
		Abbreviation = dataItem.getFieldStringValue("Abbreviation");
		DefaultCurrency = dataItem.getFieldBooleanValue("IsDefaultCurrency");
		ChangePayoutAllowed = dataItem.getFieldBooleanValue("IsPayoutAllowed");

		if (dataItem.hasField("ExternalId")){
			locExternalId = dataItem.getFieldStringValue("ExternalId");
		}
		
		// HasRateLog must be read before the table fields because its value decides whether they
		// are read at all; a record without it leaves them null.
		if (dataItem.hasField("HasRateLog")){
			hasRateLog = dataItem.getFieldBooleanValue("HasRateLog");
		}
		if (hasRateLog){
			tableDate = TDateTimeFactory.createDateTime(dataItem.getFieldDateValue("Date"));
			// Each nullable decimal is passed to TNumbersFactory only when present, so a missing
			// value stays null.
			srcSellRate = dataItem.getFieldBigDecimalValue("SrcSellRate")==null?null:TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("SrcSellRate"));
			srcPurchRate = dataItem.getFieldBigDecimalValue("SrcPurchRate")==null?null:TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("SrcPurchRate"));
			sellSpread = dataItem.getFieldBigDecimalValue("SellSpread")==null?null:TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("SellSpread"));
			purchSpread = dataItem.getFieldBigDecimalValue("PurchSpread")==null?null:TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("PurchSpread"));
			sellRate = dataItem.getFieldBigDecimalValue("SellRate")==null?null:TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("SellRate"));
			purchRate = dataItem.getFieldBigDecimalValue("PurchRate")==null?null:TNumbersFactory.createNumber(dataItem.getFieldBigDecimalValue("PurchRate"));
			sellTableNumber = dataItem.getFieldStringValue("SellTableNumber")==null?null: new String(dataItem.getFieldStringValue("SellTableNumber"));
			purchTableNumber = dataItem.getFieldStringValue("PurchTableNumber")==null?null: new String(dataItem.getFieldStringValue("PurchTableNumber"));
		}
	}

	@Override
	public ICurrency duplicate(boolean withId) {
		TCurrency res = new TCurrency();
		res.Deleted = Deleted;
		res.ReadOnly = ReadOnly;
		// Rate is assigned as the same INumber reference, while the table rates below are rebuilt
		// through TNumbersFactory.
		res.Rate = Rate;
		res.Abbreviation = Abbreviation;
		res.DefaultCurrency = DefaultCurrency;
		res.ChangePayoutAllowed = ChangePayoutAllowed;
		res.Name = Name;
		res.Kod = Kod;
		if (locExternalId!=null) res.locExternalId = new String(locExternalId);
		if (withId) res.DbId = DbId.duplicateUdr();
		res.hasRateLog = hasRateLog;
		if (hasRateLog){
			res.tableDate = TDateTimeFactory.createDateTime(tableDate);
			res.srcSellRate = srcSellRate==null?null:TNumbersFactory.createNumber(srcSellRate);
			res.srcPurchRate = srcPurchRate==null?null:TNumbersFactory.createNumber(srcPurchRate);
			res.sellSpread = sellSpread==null?null:TNumbersFactory.createNumber(sellSpread);
			res.purchSpread = purchSpread==null?null:TNumbersFactory.createNumber(purchSpread);
			res.sellRate = sellRate==null?null:TNumbersFactory.createNumber(sellRate);
			res.purchRate = purchRate==null?null:TNumbersFactory.createNumber(purchRate);
			res.sellTableNumber = sellTableNumber==null?null: new String(sellTableNumber);
			res.purchTableNumber = purchTableNumber==null?null: new String(purchTableNumber);
		}
		
		return res;
	}

	@Override
	public String getName() {
		return new String(Name);
	}

	@Override
	public void setName(String name) {
		Name = name;
	}

	@Override
	public String getCode() {
		return new String(Kod);
	}

	@Override
	public void setCode(String code) {
		Kod = code;
	}

	@Override
	public String getAbbreviation() {
		return new String(Abbreviation);
	}

	@Override
	public void setAbbreviation(String abbr) {
		Abbreviation = abbr;
	}

	@Override
	public INumber getRate() {
		return TNumbersFactory.createNumber(Rate);
	}

	@Override
	public void setRate(INumber rate) {
		Rate = rate;
	}

	@Override
	public boolean isDefaultCurrency() {
		return DefaultCurrency;
	}

	@Override
	public void setDefaultCurrency(boolean defaultCurrency) {
		DefaultCurrency = defaultCurrency;
	}

	@Override
	public boolean isChangePayoutAllowed() {
		return ChangePayoutAllowed;
	}

	@Override
	public void setChangePayoutAllowed(boolean changePayoutAllowed) {
		ChangePayoutAllowed = changePayoutAllowed;
	}

	@Override
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}

	@Override
	public boolean isDeleted() {
		return Deleted;
	}

	@Override
	public boolean isReadOnly() {
		return ReadOnly;
	}

	@Override
	public boolean hasRateLog() {
		return hasRateLog;
	}
	
	@Override
	public void setHasRateLog(boolean res) {
		hasRateLog = res;
	}

	@Override
	public IDateTime getTableDate() {
		return tableDate;
	}

	@Override
	public void setTableDate(IDateTime tableDate) {
		this.tableDate = tableDate;
	}

	@Override
	public String getSellTableNumber() {
		return sellTableNumber;
	}

	/**
	 * Of the exchange-table values, only the table date and sell table number have setters; the
	 * others change only through the UdrStruct constructor and duplicate.
	 */
	@Override
	public void setSellTableNumber(String sellTableNumber) {
		this.sellTableNumber = sellTableNumber;
	}

	@Override
	public INumber calculateToDefault(INumber arg) {
		return arg.multiply(Rate).round(2);
	}

	@Override
	public INumber calculateToOriginal(INumber arg) {
		if (Rate.isZero()){
			return TNumbersFactory.createNumber(arg);
		} else{
			return arg.divideStd(Rate,2); 
		}
	}

	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct res = new TBasicUdrStruct();
		res.addIdentifierValue("CurrencyId", DbId.duplicateUdr());
		res.addBooleanValue("IsDeleted", new Boolean(Deleted));
		res.addBooleanValue("IsReadOnly", new Boolean(ReadOnly));
		res.addStringValue("Name", new String(Name));
		res.addBigDecimalValue("Rate", TNumbersFactory.createNumber(Rate).asBigDecimal());
		res.addStringValue("Code", new String(Kod));
		res.addStringValue("Abbreviation", new String(Abbreviation));
		res.addBooleanValue("IsDefaultCurrency", new Boolean(DefaultCurrency));
		res.addBooleanValue("IsPayoutAllowed", new Boolean(ChangePayoutAllowed));
		if (locExternalId!=null) res.addStringValue("ExternalId", new String(locExternalId));
		
		res.addBooleanValue("HasRateLog", new Boolean(hasRateLog));
		if (hasRateLog){
			res.addDateValue("Date", TDateTimeFactory.createDateTime(tableDate).getTime());
			// Nullable rates and table numbers are written as null entries rather than left out,
			// so a rate-log record always carries the full set of table fields.
			res.addBigDecimalValue("SrcSellRate", srcSellRate==null?null:TNumbersFactory.createNumber(srcSellRate).asBigDecimal());
			res.addBigDecimalValue("SrcPurchRate", srcPurchRate==null?null:TNumbersFactory.createNumber(srcPurchRate).asBigDecimal());
			res.addBigDecimalValue("SellSpread", sellSpread==null?null:TNumbersFactory.createNumber(sellSpread).asBigDecimal());
			res.addBigDecimalValue("PurchSpread", purchSpread==null?null:TNumbersFactory.createNumber(purchSpread).asBigDecimal());
			res.addBigDecimalValue("SellRate", sellRate==null?null:TNumbersFactory.createNumber(sellRate).asBigDecimal());
			res.addBigDecimalValue("PurchRate", purchRate==null?null:TNumbersFactory.createNumber(purchRate).asBigDecimal());
			res.addStringValue("SellTableNumber", sellTableNumber==null?null: new String(sellTableNumber));
			res.addStringValue("PurchTableNumber", purchTableNumber==null?null: new String(purchTableNumber));
	}
		return res;
	}

	@Override
	public void setWriteResult(UdrStruct result) throws UdrException{
		if (DbId.isNull()) DbId = result.getFieldIdentifierValue("CurrencyId").duplicateUdr();
		Deleted = result.getFieldBooleanValue("IsDeleted");
	}

	@Override
	public String getExternalId() {
		return locExternalId;
	}

	@Override
	public void setExternalId(String externalId) {
		locExternalId = new String(externalId);
	}

}
