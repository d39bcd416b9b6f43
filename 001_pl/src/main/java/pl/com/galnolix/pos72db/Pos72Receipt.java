/*
 * Maps one row of the Receipt table onto an Entity whose values sit in the inherited field store,
 * keyed by column name and read or written through typed getters and setters. The static loaders
 * run named-parameter selects, either by PosId and ReceiptId or by PosId and ExternalId, and
 * release the resource in finally when asked. An instance built from a UdrStruct copies it through
 * updateStructure, and write either inserts or updates depending on ReceiptId. readFrozen and
 * deactivate open a cursor in the shared rs field, and next copies that cursor's current row onto
 * this object, so a select must run before next can return true.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72Receipt extends Entity {
	
	
	/**
	 * Entry point that only hands this class to three generator helpers inherited from Entity;
	 * nothing in this class calls it.
	 */
	public static final void main(String args[]){
		generateGetAndSet(Pos72Receipt.class);
		generateUpdateStructure(Pos72Receipt.class);
		generateNextMethod(Pos72Receipt.class);
	}
	
	/**
	 * Default values for the no-argument constructor: the struct holds only IsActive set to 1, so
	 * a receipt made with new Pos72Receipt() starts active and no other column gets a value here.
	 */
	private static UdrStruct getStandartValue(){
		TBasicUdrStruct sv = new TBasicUdrStruct();
		sv.addIntegerValue("IsActive", 1);
		return sv;
	}
	
	/**
	 * Wczytaj paragon
	 * @param sqldb
	 * @param posId
	 * @param receiptId
	 * @param release
	 * @return Pos72Receipt -> paragon
	 * @throws Exception
	 */
	public static Pos72Receipt wczytaj(ISqlDbResource sqldb, int posId, int receiptId, boolean release) throws Exception{
		// The select matches on both PosId and ReceiptId, so a ReceiptId is looked up within one
		// POS. An ESqlDbException is rewrapped as a plain Exception that keeps its message and
		// cause. Other exceptions pass through unchanged.
		try {
			String sql = "select * from Receipt where PosId = :dPosId and ReceiptId = :dReceiptId";
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			param.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			
			UdrStruct s = TSqlDbNamedFactory.readStructWithRowConv(sqldb, sql, param, null, "", false);
			// The row struct goes through the copying constructor, so the returned entity holds
			// whatever updateStructure takes from it.
			return new Pos72Receipt(s);
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// The finally block runs after the return value is built, so the entity is complete
			// before the resource is released. It also runs when the read throws, so release=true
			// frees the resource on every path.
			if(release) sqldb.release();
		}
	}
	
	/**
	 * Pobierz ReceiptId by ExtId
	 * @param sqldb
	 * @param posId
	 * @param extId
	 * @param release
	 * @return ReceiptId (Integer) lub null
	 * @throws Exception
	 */
	public static Integer wczytajReceiptIdByExtId(ISqlDbResource sqldb, int posId, String extId, boolean release) throws Exception{
		// Resolves an external identifier to the local ReceiptId within one POS. When
		// readStructOrNullWithRowConv gives null, the method returns null instead of throwing.
		// Otherwise the ReceiptId field is converted by UdrFactory.getKeyIdAsInt.
		try {
			String sql = "select ReceiptId from Receipt where ExternalId = :dExternalId and PosId = :dPosId";
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			param.add(TSqlDbNamedFactory.createParam("dExternalId", extId));
			UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqldb, sql, param, null, false);
			// Only the ReceiptId column is selected, so this is the only field read from s.
			return s == null ? null : UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("ReceiptId"));
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if(release) sqldb.release();
		}
	}

// <editor-fold defaultstate="" desc=" pola zwi¹zane z dbxxx ">
  private UdrClosableIterator rs = null;
// </editor-fold> 

// <editor-fold defaultstate="" desc="ENTITY">

  public Pos72Receipt() {
    // Delegates to the struct constructor with the default values, so both constructors fill
    // fields through updateStructure.
    this(getStandartValue());
  }

  public Pos72Receipt(UdrStruct s) {

    // Every column listed in updateStructure is copied from s. The flag passed is false, the only
    // value this class ever passes.
    this.updateStructure(s, false);
  }
  
  /**
   * ReceiptId decides the path. Above zero, the existing row is updated; otherwise dbxInsert runs
   * and its result becomes the new ReceiptId. Example: ReceiptId 0 gives an insert, and if that
   * returns 57 then ReceiptId becomes 57 and 57 is returned; a later call with 57 updates instead.
   * ReceiptId must be set before the call, because it is unboxed with intValue.
   */
  public int write(String dbSchema, ISqlDbResource sqldb, boolean release, String ...wyjatki) throws ESqlDbException {

      if (this.getReceiptId().intValue() > 0) {
        this.dbxUpdate(true, sqldb, release, wyjatki);
      } else {
        // The key returned by the insert is stored on this object, so a second write of the same
        // instance takes the update path.
        this.setReceiptId(dbxInsert(dbSchema, sqldb, release, wyjatki));
      }
      return this.getReceiptId().intValue();
    }

  public void readFrozen(ISqlDbResource sqldb, boolean release) throws ESqlDbException, UdrException{
      // Replaces rs with a cursor over rows matching IsActive = 1 and Type = 20. The filter names
      // no receipt or POS. Rows are then taken one at a time by calling next.
      rs = this.dbxSelect(sqldb, release, "(IsActive = 1) AND (Type = 20)");
  }
  
  /**
   * The select runs with release false, so the connection stays open for the dbxUpdate below.
   * releaseConnection applies to that update. If no active Type 20 row matches this ReceiptId
   * and PosId, nothing is written and releaseConnection is applied here directly.
   */
  public void deactivate(ISqlDbResource sqlDb, boolean releaseConnection) throws ESqlDbException, UdrException {
	  try {
		// The filter text is built by concatenating the current ReceiptId and PosId, so both must
		// be non-null. Example: ReceiptId 57 and PosId 3 give "(ReceiptId = 57) AND (PosId = 3)
		// AND (IsActive = 1) AND (Type = 20)".
		rs = this.dbxSelect(sqlDb, false, "(ReceiptId = "+this.getReceiptId().toString()+") AND (PosId = "+this.getPosId().toString()+") AND (IsActive = 1) AND (Type = 20)");
		// next copies the matched row's non-null columns onto this object before the update, so
		// the stored values replace any unsaved ones. Only the first matching row is read.
		if(this.next()) {
			// The column names are passed as the final varargs of dbxUpdate, as write does with
			// wyjatki. IsActive, ReceiptId and CustomerId are not in the list.
			List<String> fields = new ArrayList<String>();
			fields.add("OperatorId");
			fields.add("ShiftId");
			fields.add("StoreId");
			fields.add("IsOffline");
			fields.add("DocCounter");
			fields.add("DocNr");
			fields.add("TotalDiscount");
			fields.add("PrinterNumber");
			fields.add("PrinterReportNumber");
			fields.add("IsPending");
			fields.add("PendingOwner");
			fields.add("DocumentSource");
			fields.add("ExternalId");
			fields.add("Creation");
			fields.add("CustomerCard");
			fields.add("DepositReturned");
			fields.add("DepositSold");
			fields.add("DiscountRoundupMethod");
			fields.add("Lastupdate");
			fields.add("OperationDate");
			fields.add("PosId");
			fields.add("PostalCode");
			fields.add("PrinterStatus");
			fields.add("TotalBill");
			fields.add("TotalBrutto");
			fields.add("TotalNetto");
			fields.add("TotalPrepaid");
			fields.add("TotalToPay");
			fields.add("Type");
			fields.add("ExtType");
			fields.add("ValueDiscount");
			// The flag is set after next, because next has just copied the row's IsActive value of
			// 1 onto this object; setting it earlier would be overwritten.
			this.setIsActive(new Integer(0));
			this.dbxUpdate(true,sqlDb, releaseConnection, fields.toArray(new String[0]));
		} else if(releaseConnection) {
			sqlDb.release();
		}
	} catch (UdrException e) {
		throw e;
	} catch (ESqlDbException e) {
		throw e;
	}
  }
  
  /**
   * Each add method passes its value to the inherited addINumber for one monetary column, using
   * the same column names as the matching getters and setters.
   */
  public void addDepositReturned(INumber val) {
    this.addINumber("DepositReturned", val);
  }

  public void addDepositSold(INumber val) {
      this.addINumber("DepositSold", val);
  }

  public void addTotalBill(INumber val) {
      this.addINumber("TotalBill", val);
  }

  public void addTotalBrutto(INumber val) {
    this.addINumber("TotalBrutto", val);
  }
  
  public void addTotalDiscount(INumber val) {
	    this.addINumber("TotalDiscount", val);
	  }

  public void addTotalNetto(INumber val) {
      this.addINumber("TotalNetto", val);
  }

  public void addTotalPrepaid(INumber val) {
      this.addINumber("TotalPrepaid", val);
  }

  public void addTotalToPay(INumber val) {
    this.addINumber("TotalToPay", val);
  }

  public void addValueDiscount(INumber val) {
    this.addINumber("ValueDiscount", val);
  }
  
  /**
   * Each getter reads one column by name from the inherited store. Creation, LastUpdate and
   * OperationDate come back as IDateTime, amounts as INumber, and the rest as Integer or String.
   */
  public IDateTime getCreation() {
      return getIDateTime("Creation");
  }

  public String getCustomerCard() {
		return getString("CustomerCard");
	}

	public Integer getCustomerId() {
		return getInteger("CustomerId");
	}

  public INumber getDepositReturned() {
      return getINumber("DepositReturned");
  }

  public INumber getDepositSold() {
      return getINumber("DepositSold");
  }

	public Integer getDiscountRoundupMethod() {
		return getInteger("DiscountRoundupMethod");
	}

	public Integer getDocCounter() {
		return getInteger("DocCounter");
	}

	public String getDocNr() {
		return getString("DocNr");
	}
	
	public Integer getDocumentSource() {
		return getInteger("DocumentSource");
	}
	
	public String getExternalId() {
		return getString("ExternalId");
	}

	public Integer getIsActive() {
		return getInteger("IsActive");
	}

	public Integer getIsOffline() {
		return getInteger("IsOffline");
	}

  public Integer getIsPending() {
      return getInteger("IsPending");
  }

  /**
   * Uses the key "LastUpdate", the same spelling used by setLastUpdate, updateStructure and next.
   */
  public IDateTime getLastUpdate() {
      return getIDateTime("LastUpdate");
  }

  public IDateTime getOperationDate() {
      return getIDateTime("OperationDate");
  }
  
  public Integer getOperatorId() {
	return getInteger("OperatorId");
	}

	public String getPendingOwner() {
		return getString("PendingOwner");
	}
	
	public Integer getPosId() {
			return getInteger("PosId");
	}

  public String getPostalCode() {
      return getString("PostalCode");
  }

  public Integer getPrinterNumber() {
      return getInteger("PrinterNumber");
  }

  public Integer getPrinterReportNumber() {
      return getInteger("PrinterReportNumber");
  }

  public Integer getPrinterStatus() {
      return getInteger("PrinterStatus");
  }
	
	public Integer getReceiptId(){
		return getInteger("ReceiptId");
	}

  public Integer getShiftId() {
      return getInteger("ShiftId");
  }

  public Integer getStoreId() {
      return getInteger("StoreId");
  }

  public INumber getTotalBill() {
      return getINumber("TotalBill");
  }

  public INumber getTotalBrutto() {
      return getINumber("TotalBrutto");
  }

  public INumber getTotalDiscount() {
      return getINumber("TotalDiscount");
  }

  public INumber getTotalNetto() {
      return getINumber("TotalNetto");
  }

  public INumber getTotalPrepaid() {
      return getINumber("TotalPrepaid");
  }

  public INumber getTotalToPay() {
      return getINumber("TotalToPay");
  }

	public Integer getType() {
		return getInteger("Type");
	}
	
	public Integer getExtType() {
		return getInteger("ExtType");
	}

  public INumber getValueDiscount() {
      return getINumber("ValueDiscount");
  }

  public void setCreation(IDateTime Creation) {
    this.setIDateTime("Creation", Creation);
  }
  
	public void setCustomerCard(String CustomerCard) {
		this.setString("CustomerCard", CustomerCard);
	}
	
	public void setCustomerId(Integer val) {
		this.setInteger("CustomerId",val);
	}

	/**
	 * Each BigDecimal overload wraps its value with TNumbersFactory.createNumber and stores it
	 * under the same column as the INumber overload. next uses these overloads for every decimal
	 * column it reads.
	 */
	public void setDepositReturned(BigDecimal dec) {
		this.setINumber("DepositReturned",TNumbersFactory.createNumber(dec));
	}
	
  public void setDepositReturned(INumber val) {
    this.setINumber("DepositReturned", val);
  }
	
	public void setDepositSold(BigDecimal dec) {
		this.setINumber("DepositSold",TNumbersFactory.createNumber(dec));
	}
	
  public void setDepositSold(INumber val) {
      this.setINumber("DepositSold", val);
  }

	public void setDiscountRoundupMethod(Integer val) {
		this.setInteger("DiscountRoundupMethod",val);
	}

	public void setDocCounter(Integer DocCounter) {
		this.setInteger("DocCounter", DocCounter);
	}

	public void setDocNr(String DocNr) {
		this.setString("DocNr", DocNr);
	}

	public void setDocumentSource(Integer DocumentSource) {
		this.setInteger("DocumentSource", DocumentSource);
	}

	public void setExternalId(String ExternalId) {
		this.setString("ExternalId", ExternalId);
	}

	public void setIsActive(Integer IsActive) {
		this.setInteger("IsActive",IsActive);
	}

	public void setIsOffline(Integer IsOffline) {
		this.setInteger("IsOffline",IsOffline);
	}

  public void setIsPending(Integer IsPending) {
    this.setInteger("IsPending", IsPending);
  }
	
	public void setLastUpdate(IDateTime val) {
		this.setIDateTime("LastUpdate",val);
	}

	public void setOperationDate(IDateTime OperationDate) {
		this.setIDateTime("OperationDate", OperationDate);
	}
	
	public void setOperatorId(Integer val) {
		this.setInteger("OperatorId",val);
	}
	
	public void setPendingOwner(String PendingOwner) {
		this.setString("PendingOwner", PendingOwner);
	}
	
  public void setPosId(Integer PosId) {
    this.setInteger("PosId", PosId);
  }

  public void setPostalCode(String PostalCode) {
      this.setString("PostalCode", PostalCode);
  }

  public void setPrinterNumber(Integer PrinterNumber) {
      this.setInteger("PrinterNumber", PrinterNumber);
  }

  public void setPrinterReportNumber(Integer PrinterReportNumber) {
      this.setInteger("PrinterReportNumber", PrinterReportNumber);
  }

  public void setPrinterStatus(Integer PrinterStatus) {
      this.setInteger("PrinterStatus", PrinterStatus);
  }

	/**
	 * write reads this column to choose between update and insert, and deactivate puts it into its
	 * filter text.
	 */
	public void setReceiptId(Integer val) {
		this.setInteger("ReceiptId",val);
	}

  public void setShiftId(Integer ShiftId) {
      this.setInteger("ShiftId", ShiftId);
  }

  public void setStoreId(Integer StoreId) {
      this.setInteger("StoreId", StoreId);
  }

	public void setTotalBill(BigDecimal dec) {
		this.setINumber("TotalBill",TNumbersFactory.createNumber(dec));
	}
	
  public void setTotalBill(INumber val) {
      this.setINumber("TotalBill", val);
  }

	public void setTotalBrutto(BigDecimal dec) {
		this.setINumber("TotalBrutto",TNumbersFactory.createNumber(dec));
	}
	
  public void setTotalBrutto(INumber val) {
    this.setINumber("TotalBrutto", val);
  }
  
	public void setTotalDiscount(BigDecimal dec) {
		this.setINumber("TotalDiscount",TNumbersFactory.createNumber(dec));
	}
	
  public void setTotalDiscount(INumber val) {
      this.setINumber("TotalDiscount", val);
  }

  public void setTotalNetto(BigDecimal dec) {
    this.setINumber("TotalNetto", TNumbersFactory.createNumber(dec));
  }

  public void setTotalNetto(INumber val) {
      this.setINumber("TotalNetto", val);
  }

  public void setTotalPrepaid(BigDecimal dec) {
    this.setINumber("TotalPrepaid", TNumbersFactory.createNumber(dec));
  }

  public void setTotalPrepaid(INumber val) {
      this.setINumber("TotalPrepaid", val);
  }

	public void setTotalToPay(BigDecimal dec) {
		this.setINumber("TotalToPay",TNumbersFactory.createNumber(dec));
	}
	
  public void setTotalToPay(INumber val) {
      this.setINumber("TotalToPay", val);
  }

  public void setType(Integer Type) {
		this.setInteger("Type", Type);
  }
  
  /**
   * Writes ExtType even though the parameter is named Type; it does not touch the Type column.
   */
  public void setExtType(Integer Type) {
    this.setInteger("ExtType", Type);
  }

	public void setValueDiscount(BigDecimal dec) {
		this.setINumber("ValueDiscount",TNumbersFactory.createNumber(dec));
	}
	
  public void setValueDiscount(INumber val) {
      this.setINumber("ValueDiscount", val);
  }

	@Override
  protected String getTableName() {
    return "Receipt";
  }

	/**
	 * Copies each column from s into this entity through the inherited put helpers. Date columns
	 * pass an extra numeric argument: 1 for Creation, 2 for LastUpdate, 0 for OperationDate.
	 * ReceiptId goes through putIdInteger with true. A new column needs a line here as well as a
	 * getter and setter, or a struct loaded through the constructor will not carry it.
	 */
	private void updateStructure(UdrStruct s, boolean dolaczNazwePola) {
		
		this.putIDateTime("Creation", s, 1, dolaczNazwePola);
		this.putString("CustomerCard", s, dolaczNazwePola);
		this.putInteger("CustomerId", s, dolaczNazwePola);
		this.putINumber("DepositReturned", s, dolaczNazwePola);
		this.putINumber("DepositSold", s, dolaczNazwePola);
		this.putInteger("DiscountRoundupMethod", s, dolaczNazwePola);
		this.putInteger("DocCounter", s, dolaczNazwePola);
		this.putString("DocNr", s, dolaczNazwePola);
		this.putInteger("DocumentSource", s, dolaczNazwePola);
		this.putString("ExternalId", s, dolaczNazwePola);
		this.putInteger("IsActive", s, dolaczNazwePola);
		this.putInteger("IsOffline", s, dolaczNazwePola);
    this.putInteger("IsPending", s, dolaczNazwePola);
		this.putIDateTime("LastUpdate", s, 2, dolaczNazwePola);
		this.putIDateTime("OperationDate", s, 0, dolaczNazwePola);
		this.putInteger("OperatorId", s, dolaczNazwePola);
		this.putString("PendingOwner", s, dolaczNazwePola);
		this.putInteger("PosId", s, dolaczNazwePola);
	    this.putString("PostalCode", s, dolaczNazwePola);
	    this.putInteger("PrinterNumber", s, dolaczNazwePola);
	    this.putInteger("PrinterReportNumber", s, dolaczNazwePola);
	    this.putInteger("PrinterStatus", s, dolaczNazwePola);
		this.putIdInteger("ReceiptId", s, true, dolaczNazwePola);
		this.putInteger("ShiftId", s, dolaczNazwePola);
		this.putInteger("StoreId", s, dolaczNazwePola);
		this.putINumber("TotalBill", s, dolaczNazwePola);
		this.putINumber("TotalBrutto", s, dolaczNazwePola);
		this.putINumber("TotalDiscount", s, dolaczNazwePola);
		this.putINumber("TotalNetto", s, dolaczNazwePola);
		this.putINumber("TotalPrepaid", s, dolaczNazwePola);
		this.putINumber("TotalToPay", s, dolaczNazwePola);
		this.putInteger("Type", s, dolaczNazwePola);
    this.putInteger("ExtType", s, dolaczNazwePola);
		this.putINumber("ValueDiscount", s, dolaczNazwePola);
	}

  /**
   * Returns false when rs is null or has no more rows. Otherwise it takes the current struct and,
   * column by column, sets a value only when it is non-null. So a null column leaves this object's
   * previous value in place, whether that came from an earlier row, the constructor or a setter.
   * ExtType is listed in updateStructure but has no step here, so it stays as it was.
   */
  public boolean next() throws UdrException {
		boolean result = false;
		try {
				// The null check comes first, so calling next before readFrozen or deactivate
				// returns false instead of dereferencing rs.
				if( (rs!=null) && rs.next()) {
						result = true;

						UdrStruct s = rs.getCurrentValue();

						// Date columns arrive as java.util.Date and are wrapped with
						// TDateTimeFactory.createDateTime before storing. The same is done for
						// LastUpdate and OperationDate below.
						Date dataCreation = s.getFieldDateValue("Creation");
						if(dataCreation!=null){
							this.setCreation(TDateTimeFactory.createDateTime(dataCreation));
						}
						String stringCustomerCard = s.getFieldStringValue("CustomerCard");
						if(stringCustomerCard!=null){
							this.setCustomerCard(stringCustomerCard);
						}
						Integer integerCustomerId = s.getFieldIntegerValue("CustomerId");
						if(integerCustomerId!=null){
							this.setCustomerId(integerCustomerId);
						}
						// Decimal columns arrive as BigDecimal and go through the BigDecimal
						// setter overloads, which convert them to INumber.
						BigDecimal bigdecimalDepositReturned = s.getFieldBigDecimalValue("DepositReturned");
						if(bigdecimalDepositReturned!=null) {
							this.setDepositReturned(bigdecimalDepositReturned);
						}
						BigDecimal bigDecimalDepositSold = s.getFieldBigDecimalValue("DepositSold");
						if (bigDecimalDepositSold != null) {
	            setDepositSold(bigDecimalDepositSold);
	          }
						Integer integerDiscountRoundupMethod = s.getFieldIntegerValue("DiscountRoundupMethod");
						if(integerDiscountRoundupMethod!=null){
							this.setDiscountRoundupMethod(integerDiscountRoundupMethod);
						}
						Integer integerDocCounter = s.getFieldIntegerValue("DocCounter");
						if(integerDocCounter!=null){
							this.setDocCounter(integerDocCounter);
						}
						String stringDocNr = s.getFieldStringValue("DocNr");
						if(stringDocNr!=null){
							this.setDocNr(stringDocNr);
						}
						Integer integerDocumentSource = s.getFieldIntegerValue("DocumentSource");
						if (integerDocumentSource != null) {
	            setDocumentSource(integerDocumentSource);
	          }
						String stringExternalId = s.getFieldStringValue("ExternalId");
						if(stringExternalId!=null){
							this.setExternalId(stringExternalId);
						}
						Integer integerIsActive = s.getFieldIntegerValue("IsActive");
						if(integerIsActive!=null){
							this.setIsActive(integerIsActive);
						}
						Integer integerIsOffline = s.getFieldIntegerValue("IsOffline");
						if(integerIsOffline!=null){
							this.setIsOffline(integerIsOffline);
						}
	          Integer integerIsPending = s.getFieldIntegerValue("IsPending");
	          if (integerIsPending != null) {
	            setIsPending(integerIsPending);
	          }
						Date dataLastUpdate = s.getFieldDateValue("LastUpdate");
						if(dataLastUpdate!=null){
							this.setLastUpdate(TDateTimeFactory.createDateTime(dataLastUpdate));
						}
						Date dataOperationDate = s.getFieldDateValue("OperationDate");
						if(dataOperationDate!=null){
							this.setOperationDate(TDateTimeFactory.createDateTime(dataOperationDate));
						}
						Integer integerOperatorId = s.getFieldIntegerValue("OperatorId");
						if(integerOperatorId!=null){
							this.setOperatorId(integerOperatorId);
						}
						String stringPendingOwner = s.getFieldStringValue("PendingOwner");
						if(stringPendingOwner!=null){
							this.setPendingOwner(stringPendingOwner);
						}
						Integer integerPosId = s.getFieldIntegerValue("PosId");
						if(integerPosId!=null){
							this.setPosId(integerPosId);
						}
	          String stringPostalCode = s.getFieldStringValue("PostalCode");
	          if(stringPostalCode!=null){
	            this.setPostalCode(stringPostalCode);
	          }
	          Integer integerPrinterNumber = s.getFieldIntegerValue("PrinterNumber");
	          if(integerPrinterNumber!=null){
	            this.setPrinterNumber(integerPrinterNumber);
	          }
	          Integer integerPrinterReportNumber = s.getFieldIntegerValue("PrinterReportNumber");
	          if(integerPrinterReportNumber!=null){
	            this.setPrinterReportNumber(integerPrinterReportNumber);
	          }
	          Integer integerPrinterStatus = s.getFieldIntegerValue("PrinterStatus");
	          if(integerPrinterStatus!=null){
	            this.setPrinterStatus(integerPrinterStatus);
	          }
						// ReceiptId is copied like any other column, so after next the write
						// method sees the stored key and takes the update path.
						Integer integerReceiptId = s.getFieldIntegerValue("ReceiptId");
						if(integerReceiptId!=null){
							this.setReceiptId(integerReceiptId);
						}
	          Integer integerShiftId = s.getFieldIntegerValue("ShiftId");
	          if (integerShiftId != null) {
	            setShiftId(integerShiftId);
	          }
	          Integer integerStoreId = s.getFieldIntegerValue("StoreId");
	          if (integerStoreId != null) {
	            setStoreId(integerStoreId);
	          }
						BigDecimal decimalTotalBill = s.getFieldBigDecimalValue("TotalBill");
						if(decimalTotalBill!=null){
							this.setTotalBill(decimalTotalBill);
						}
						BigDecimal bigdecimalTotalBrutto = s.getFieldBigDecimalValue("TotalBrutto");
						if(bigdecimalTotalBrutto!=null){
							this.setTotalBrutto(bigdecimalTotalBrutto);
						}
	          BigDecimal decimalTotalDiscount = s.getFieldBigDecimalValue("TotalDiscount");
	          if (decimalTotalDiscount != null) {
	              setTotalDiscount(decimalTotalDiscount);
	          }
	          BigDecimal decimalTotalNetto = s.getFieldBigDecimalValue("TotalNetto");
	          if (decimalTotalNetto!= null) {
	              setTotalNetto(decimalTotalNetto);
	          }
						BigDecimal bigdecimalTotalPrepaid = s.getFieldBigDecimalValue("TotalPrepaid");
						if(bigdecimalTotalPrepaid!=null){
							this.setTotalPrepaid(bigdecimalTotalPrepaid);
						}
						BigDecimal bigdecimalTotalToPay = s.getFieldBigDecimalValue("TotalToPay");
						if(bigdecimalTotalToPay!=null){
							this.setTotalToPay(bigdecimalTotalToPay);
						}
						Integer integerType = s.getFieldIntegerValue("Type");
						if(integerType!=null){
							this.setType(integerType);
						}
	          BigDecimal decimalValueDiscount= s.getFieldBigDecimalValue("ValueDiscount");
	          if (decimalValueDiscount != null) {
	              setValueDiscount(decimalValueDiscount);
	          }
				}
		} catch (UdrException e) {
			throw e;
		}

		// True only when a row was read and copied. Callers loop on this until it returns false.
		return result;
	}
// </editor-fold>
 
}
