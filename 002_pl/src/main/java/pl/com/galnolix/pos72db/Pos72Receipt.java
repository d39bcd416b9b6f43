/*
 * Maps rows of the Receipt table to an Entity whose column values are kept under string keys and
 * read and written through typed getters and setters. Static helpers run named-parameter SQL to
 * load one receipt, stamp its LastUpdate, or find its key from an ExternalId, and most of them
 * release the connection in a finally block when asked. Instance methods cover two paths: a write
 * path, where write picks update or insert by the ReceiptId, and a read path, where readFrozen or
 * deactivate open a cursor in rs and next copies each row into this same object. A cursor must be
 * opened before next is called, because next returns false while rs is null.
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
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Each instance holds one receipt's columns; the static lookups and write's return value treat the
 * pair PosId and ReceiptId as its key.
 */
public class Pos72Receipt extends Entity{

	/**
	 * Cursor shared by readFrozen, deactivate and next; each select replaces it, and next reads
	 * nothing while it is null.
	 */
	private UdrClosableIterator rs = null;

	/**
	 * Passes this class to three static Entity helpers and does nothing else; it touches no
	 * database and no instance state.
	 */
	public static final void main( String[] args ){
		Entity.generateGetAndSet( Pos72Receipt.class );
		Entity.generateUpdateStructure( Pos72Receipt.class );
		Entity.generateNextMethod( Pos72Receipt.class );
	}

	/**
	 * Zwraca strukturę z domyślnymi wartościami pól
	 */
	private static UdrStruct getStandartValue(){
		// Only IsActive is set, to 1, so a receipt built with the no-argument constructor starts
		// active and matches the IsActive = 1 filters used by readFrozen and deactivate.
		TBasicUdrStruct ret = new TBasicUdrStruct();
		ret.addIntegerValue("IsActive", 1);

		return ret;
	}


	/** Wczytuje pojedynczy rekord z tabeli Receipt
	 * @param resource Połączenie z bazą
	 * @param PosId identyfierator pola PosId w tabeli Receipt
	 * @param ReceiptId identyfierator pola ReceiptId w tabeli Receipt
	 * @param release Czy na końcu zwolnić połączenie
	 * @return Zainicjalizowany obiekt
	 * @throws Exception
	 */
	public static Pos72Receipt wczytaj( ISqlDbResource resource, int PosId, int ReceiptId, boolean release ) throws Exception{
		// The finally block runs on success and on failure, so with release true the connection is
		// given back even when the query throws.
		try{

			String sql                = "select * from Receipt where PosId = :dPosId and ReceiptId = :dReceiptId";
			ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
			par.add( TSqlDbNamedFactory.createParam( "dPosId", PosId) );
			par.add( TSqlDbNamedFactory.createParam( "dReceiptId", ReceiptId) );

			// Both key values travel as the named parameters dPosId and dReceiptId rather than
			// being joined into the SQL text; the row read is then handed to the UdrStruct
			// constructor, which copies it through updateStructure.
			UdrStruct len = TSqlDbNamedFactory.readStructWithRowConv( resource, sql, par, null, "", false);
			return new Pos72Receipt( len );

		}catch (ESqlDbException e){
			// Only ESqlDbException is wrapped; its message is kept and it stays attached as the
			// cause, while any other exception passes up unchanged.
			throw new Exception( e.getMessage(), e );
			}finally{
		  if( release )
			resource.release();
		}
	}

	/** Nastawia LastUpdate na aktualna datę
	 * @param resource
	 * @param PosId
	 * @param ReceiptId
	 * @param release Czy na końcu zwolnić połączenie
	 * @throws Exception
	 */
	public static void aktualizujLastUpdate( ISqlDbResource resource, int PosId, int ReceiptId, boolean release ) throws Exception{
		try{

			// The timestamp comes from the database's getdate(), so it reflects the database
			// server's clock rather than the JVM's; deactivate instead sets LastUpdate on the
			// object itself.
			String sql                = "update Receipt set LastUpdate=getdate() where PosId = :dPosId and ReceiptId = :dReceiptId";
			ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
			par.add( TSqlDbNamedFactory.createParam( "dPosId", PosId) );
			par.add( TSqlDbNamedFactory.createParam( "dReceiptId", ReceiptId) );

			TSqlDbNamedFactory.write( resource, sql, par, "", false);

		}catch (ESqlDbException e){
			throw new Exception( e.getMessage(), e );
			}finally{
		  if( release )
			resource.release();
		}
	}


	/** Wczytuje ReceiptId z tabeli Receipt według ExternalId
	 * @param resource Połączenie z bazą
	 * @param PosId identyfierator pola PosId w tabeli Receipt
	 * @param externalId
	 * @param release Czy na końcu zwolnić połączenie
	 * @return ReceiptId lub null, gdy nie znaleziono rekordu
	 * @throws Exception
	 */
	public static Integer wczytajReceiptIdByExtId( ISqlDbResource resource, int PosId, String externalId,  boolean release ) throws Exception{
		try{

			// The lookup is scoped to one POS, so the same ExternalId stored under another PosId
			// is not found by this overload.
			String sql                = "select ReceiptId from Receipt where ExternalId = :dExternalId and PosId = :dPosId";
			ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
			par.add( TSqlDbNamedFactory.createParam( "dPosId", PosId) );
			par.add( TSqlDbNamedFactory.createParam( "dExternalId", externalId) );

			UdrStruct len = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, par, null, false );
			// No matching row yields null rather than an exception, so callers must test the
			// result before unboxing it.
			if( len == null )
				return null;
			// The column value is turned into an int by UdrFactory.getKeyIdAsInt and then
			// autoboxed into the Integer result.
			return UdrFactory.getKeyIdAsInt( len.getFieldObjectValue( "ReceiptId" ) );

		}catch (ESqlDbException e){
			throw new Exception( e.getMessage(), e );
			}finally{
		  if( release )
			resource.release();
		}
	}

	/** Wczytuje identyfikator (PosId, ReceiptId) z tabeli Receipt według ExternalId
	 * @param resource Połączenie z bazą
	 * @param externalId
	 * @return Identyfikator lub null, gdy nie znaleziono rekordu
	 * @throws Exception
	 */
	public static UdrIdentifier wczytajReceiptIdByExtId( ISqlDbResource resource, String externalId ) throws Exception{
		// Unlike the other static helpers, this overload takes no release flag and has no finally
		// block, so the caller keeps the connection and must release it.
		try{

			// With no PosId filter, the row is matched by ExternalId alone.
			String sql                = "select PosId,ReceiptId from Receipt where ExternalId = :dExternalId";
			ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
			par.add( TSqlDbNamedFactory.createParam( "dExternalId", externalId) );

			UdrStruct len = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, par, null, false );
			if( len == null )
				return null;
		IUdrIdFactory iFactory = TUdrIdFactory.createIdFactory();
		// The identifier is built from an int array in the fixed order PosId then ReceiptId, the
		// same order write uses for its result; for PosId 3 and ReceiptId 57 the array is {3, 57}.
		return iFactory.createFromIntTab( new int[]{UdrFactory.getKeyIdAsInt(len.getFieldObjectValue("PosId")), UdrFactory.getKeyIdAsInt(len.getFieldObjectValue("ReceiptId"))});

		}catch (ESqlDbException e){
			throw new Exception( e.getMessage(), e );
		}
	}


	public Pos72Receipt(){
		// Starts from getStandartValue, so the only value set on the new object is IsActive = 1.
		this( getStandartValue() );
		}

	public Pos72Receipt( UdrStruct len ){
		// Copies the given row with overwriteByNull false; wczytaj builds its result through this
		// constructor.
		updateStructure(len, false);
	  }


	/** Zapisuje strukturę do bazy
	 * @param resource - obiekt połączenia do bazy
	 * @param release - czy zwolnić połączenie
	 * @return Wspołrzędne zapisanej struktury/rekordu
	 * @throws ESqlDbException
	 */
	public int[] write(String tableName, ISqlDbResource resource, boolean release, String ... fieldsToIgnore  ) throws ESqlDbException{
		// The order of the result is fixed: index 0 holds PosId and index 1 holds ReceiptId.
		int[] ret = new int[2];

		// A ReceiptId above zero marks a row that already exists, and that row is updated in
		// place; anything else is inserted. For example, a receipt with ReceiptId 0 goes to
		// dbxInsert, which returns, say, 57; that id is stored on the object and the method
		// returns {PosId, 57}.
		if ( getReceiptId() > 0 ) {
			// tableName is used only on the insert branch, and release is handed on in both
			// branches rather than handled here.
			dbxUpdate( true, resource, release, fieldsToIgnore );
			} else {
			int rI = dbxInsert(tableName, resource, release, fieldsToIgnore );
			// Storing the returned id keeps the object in step with the new row, so a second write
			// of the same object takes the update branch.
			setReceiptId(rI);
			}

		ret[0] = getPosId();
		ret[1] = getReceiptId();
		return ret;
		}


	/** Czyta dokumenty, które czekają na realizację
	 *@param resource - obiekt połączenia do bazy
	 *@param release - czy zwolnić połączenie
	 *@throws ESqlDbException
	 *@throws UdrException
	 */
	public void readFrozen( ISqlDbResource resource, boolean release ) throws ESqlDbException, UdrException{

		// Only replaces the cursor; no row is loaded until next is called, and each next call
		// overwrites this object's fields with the following row.
		rs = dbxSelect(resource, release
     ,"(IsActive = 1) AND (Type = 20)"
     ,"");

	}


	/** Czyta dokumenty, które czekają na realizację
	 *@param resource - obiekt połączenia do bazy
	 *@param release - czy zwolnić połączenie
	 *@param PosId
	 *@param ReceiptId
	 *@param tylko_nieaktywne odczytywanie tylko nieaktywnych
	 *@throws ESqlDbException
	 *@throws UdrException
	 */
	public void readFrozen( ISqlDbResource resource, boolean release, int PosId, int ReceiptId, boolean tylko_nieaktywne ) throws ESqlDbException, UdrException{

		// Picks the activity clause; for example, tylko_nieaktywne false with PosId 3 and
		// ReceiptId 57 gives the filter "(IsActive = 1) AND (Type = 20) AND (PosId = 3 and
		// ReceiptId = 57)".
		String warunek_aktywności = tylko_nieaktywne ? "(IsActive = 0) " : "(IsActive = 1) ";
		// Both ids are ints, so they enter the condition text as plain decimal numbers.
		rs = dbxSelect(resource, release
     ,warunek_aktywności + "AND (Type = 20) AND (PosId = " + PosId + " and ReceiptId = " + ReceiptId + ")"
     ,"");

	}


	/** Dezaktywuje w bazie,
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public void deactivate(ISqlDbResource resource, boolean release ) throws ESqlDbException, UdrException{

		// True only when the select found an active row of Type 20 for this object's PosId and
		// ReceiptId.
		boolean trzebaAktualizowac;

		try{
    // The resource is kept open here because dbxUpdate below still needs it; the caller's release
    // flag is honoured by that update, or directly when no row matches.
    rs = dbxSelect(resource, false
     ,"(ReceiptId = " + this.getReceiptId().toString() + ") AND (PosId = "+ getPosId().toString()  + ") AND (IsActive = 1) AND (Type = 20)"
     ,"");

    // next both tests for a row and copies its non-null columns into this object, so the update
    // below starts from the stored row, plus any values set on the object earlier that the row
    // leaves null.
    trzebaAktualizowac = next();

    if (trzebaAktualizowac){
	    // The 30 columns listed here go to dbxUpdate in the position that write fills with its
	    // fieldsToIgnore; IsActive and LastUpdate, which are set just below, are not among them.
	    List<String> kolumny = new ArrayList<String>();
	    kolumny.add( "OperatorId" );
	    kolumny.add( "ShiftId" );
	    kolumny.add( "StoreId" );
	    kolumny.add( "IsOffline" );
	    kolumny.add( "DocCounter" );
	    kolumny.add( "DocNr" );
	    kolumny.add( "TotalDiscount" );
	    kolumny.add( "PrinterNumber" );
	    kolumny.add( "PrinterReportNumber" );
	    kolumny.add( "IsPending" );
	    kolumny.add( "PendingOwner" );
	    kolumny.add( "DocumentSource" );
	    kolumny.add( "ExternalId" );
	    kolumny.add( "Creation" );
	    kolumny.add( "CustomerCard" );
	    kolumny.add( "DepositReturned" );
	    kolumny.add( "DepositSold" );
	    kolumny.add( "DiscountRoundupMethod" );
	    kolumny.add( "OperationDate" );
	    kolumny.add( "PosId" );
	    kolumny.add( "PostalCode" );
	    kolumny.add( "PrinterStatus" );
	    kolumny.add( "TotalBill" );
	    kolumny.add( "TotalBrutto" );
	    kolumny.add( "TotalNetto" );
	    kolumny.add( "TotalPrepaid" );
	    kolumny.add( "TotalToPay" );
	    kolumny.add( "Type" );
	    kolumny.add( "ExtType" );
	    kolumny.add( "ValueDiscount" );

	    // Clearing IsActive takes the row out of every IsActive = 1 filter in this class, so once
	    // the update is stored, a second deactivate finds no row and only releases the connection
	    // if asked.
	    setIsActive(0);
	    setLastUpdate(TDateTimeFactory.createDateTime());

	     // release is passed on here, so on this branch the update call, not this method, handles
	     // the connection.
	     dbxUpdate( true, resource, release, kolumny.toArray(new String [0]) );
    } else if (release) {
	    resource.release();
    }

		}catch (UdrException e){throw e;}
		catch (ESqlDbException e){throw e;}

		}


	/**
	 * Each add method passes its amount to the inherited addINumber under the same column key that
	 * the matching set method writes with setINumber.
	 */
	public void addDepositReturned(INumber depositReturned){
		this.addINumber("DepositReturned", depositReturned);
		}


	public void addDepositSold(INumber depositSold){
		this.addINumber("DepositSold", depositSold);
		}


	public void addTotalBill(INumber totalBill){
		this.addINumber("TotalBill", totalBill);
		}


	public void addTotalBrutto(INumber totalBrutto){
		this.addINumber("TotalBrutto", totalBrutto);
		}


	public void addTotalDiscount(INumber totalDiscount){
		this.addINumber("TotalDiscount", totalDiscount);
		}


	public void addTotalNetto(INumber totalNetto){
		this.addINumber("TotalNetto", totalNetto);
		}


	public void addTotalPrepaid(INumber totalPrepaid){
		this.addINumber("TotalPrepaid", totalPrepaid);
		}


	public void addTotalToPay(INumber totalToPay){
		this.addINumber("TotalToPay", totalToPay);
		}


	public void addValueDiscount(INumber valueDiscount){
		this.addINumber("ValueDiscount", valueDiscount);
		}


	public IDateTime getCreation(){
		return getIDateTime("Creation");
		}
	public String getCustomerCard(){
		return getString("CustomerCard");
		}
	public Integer getCustomerId(){
		return getInteger("CustomerId");
		}
	public INumber getDepositReturned(){
		return getINumber("DepositReturned");
		}
	public INumber getDepositSold(){
		return getINumber("DepositSold");
		}
	public Integer getDiscountRoundupMethod(){
		return getInteger("DiscountRoundupMethod");
		}
	public Integer getDocCounter(){
		return getInteger("DocCounter");
		}
	public String getDocNr(){
		return getString("DocNr");
		}
	public Integer getDocumentSource(){
		return getInteger("DocumentSource");
		}
	public String getExternalId(){
		return getString("ExternalId");
		}
	public Integer getIsActive(){
		return getInteger("IsActive");
		}
	public Integer getIsOffline(){
		return getInteger("IsOffline");
		}
	public Integer getIsPending(){
		return getInteger("IsPending");
		}
	public IDateTime getLastUpdate(){
		return getIDateTime("LastUpdate");
		}
	public IDateTime getOperationDate(){
		return getIDateTime("OperationDate");
		}
	public Integer getOperatorId(){
		return getInteger("OperatorId");
		}
	public String getPendingOwner(){
		return getString("PendingOwner");
		}
	/**
	 * write returns this value as index 0 of its result, and deactivate calls toString on it to
	 * build its filter.
	 */
	public Integer getPosId(){
		return getInteger("PosId");
		}
	public String getPostalCode(){
		return getString("PostalCode");
		}
	public Integer getPrinterNumber(){
		return getInteger("PrinterNumber");
		}
	public Integer getPrinterReportNumber(){
		return getInteger("PrinterReportNumber");
		}
	public Integer getPrinterStatus(){
		return getInteger("PrinterStatus");
		}
	/**
	 * write unboxes this value to compare it with zero, and deactivate calls toString on it to
	 * build its filter.
	 */
	public Integer getReceiptId(){
		return getInteger("ReceiptId");
		}
	public Integer getShiftId(){
		return getInteger("ShiftId");
		}
	public Integer getStoreId(){
		return getInteger("StoreId");
		}
	public INumber getTotalBill(){
		return getINumber("TotalBill");
		}
	public INumber getTotalBrutto(){
		return getINumber("TotalBrutto");
		}
	public INumber getTotalDiscount(){
		return getINumber("TotalDiscount");
		}
	public INumber getTotalNetto(){
		return getINumber("TotalNetto");
		}
	public INumber getTotalPrepaid(){
		return getINumber("TotalPrepaid");
		}
	public INumber getTotalToPay(){
		return getINumber("TotalToPay");
		}
	public Integer getType(){
		return getInteger("Type");
		}

	/**
	 * Zwraca rozszerzony typ dokumentu (pole ExtType)
	 * @return Wartość
	 */
	public Integer getExtType() {
		return getInteger("ExtType");
	}
	public INumber getValueDiscount(){
		return getINumber("ValueDiscount");
		}
	public void setCreation(IDateTime Creation){
		setIDateTime("Creation", Creation);
		}
	public void setCustomerCard(String CustomerCard){
		setString("CustomerCard", CustomerCard);
		}
	public void setCustomerId(Integer CustomerId){
		setInteger("CustomerId", CustomerId);
		}
	public void setTaxPayerId(Integer TaxPayerId){
		setInteger( "TaxPayerId", TaxPayerId );
		}
	/**
	 * Each BigDecimal overload wraps the amount with TNumbersFactory.createNumber and stores it
	 * under the same key as its INumber twin; next uses these overloads because it reads money
	 * columns as BigDecimal.
	 */
	public void setDepositReturned(BigDecimal DepositReturned){
		setINumber("DepositReturned", TNumbersFactory.createNumber(DepositReturned));
		}
	public void setDepositReturned(INumber DepositReturned){
		setINumber("DepositReturned", DepositReturned);
		}
	public void setDepositSold(BigDecimal DepositSold){
		setINumber("DepositSold", TNumbersFactory.createNumber(DepositSold));
		}
	public void setDepositSold(INumber DepositSold){
		setINumber("DepositSold", DepositSold);
		}
	public void setDiscountRoundupMethod(Integer DiscountRoundupMethod){
		setInteger("DiscountRoundupMethod", DiscountRoundupMethod);
		}
	public void setDocCounter(Integer DocCounter){
		setInteger("DocCounter", DocCounter);
		}
	public void setDocNr(String DocNr){
		setString("DocNr", DocNr);
		}
	public void setDocumentSource(Integer DocumentSource){
		setInteger("DocumentSource", DocumentSource);
		}
	public void setExternalId(String ExternalId){
		setString("ExternalId", ExternalId);
		}
	public void setIsActive(Integer IsActive){
		setInteger("IsActive", IsActive);
		}
	public void setIsOffline(Integer IsOffline){
		setInteger("IsOffline", IsOffline);
		}
	public void setIsPending(Integer IsPending){
		setInteger("IsPending", IsPending);
		}
	public void setLastUpdate(IDateTime LastUpdate){
		setIDateTime("LastUpdate", LastUpdate);
		}
	public void setOperationDate(IDateTime OperationDate){
		setIDateTime("OperationDate", OperationDate);
		}
	public void setOperatorId(Integer OperatorId){
		setInteger("OperatorId", OperatorId);
		}
	public void setPendingOwner(String PendingOwner){
		setString("PendingOwner", PendingOwner);
		}
	public void setPosId(Integer PosId){
		setInteger("PosId", PosId);
		}
	public void setPostalCode(String PostalCode){
		setString("PostalCode", PostalCode);
		}
	public void setPrinterNumber(Integer PrinterNumber){
		setInteger("PrinterNumber", PrinterNumber);
		}
	public void setPrinterReportNumber(Integer PrinterReportNumber){
		setInteger("PrinterReportNumber", PrinterReportNumber);
		}
	public void setPrinterStatus(Integer PrinterStatus){
		setInteger("PrinterStatus", PrinterStatus);
		}
	public void setReceiptId(Integer ReceiptId){
		// write calls this with the id returned by dbxInsert, and next calls it with the ReceiptId
		// of the current row.
		setInteger("ReceiptId", ReceiptId);
		}
	public void setShiftId(Integer ShiftId){
		setInteger("ShiftId", ShiftId);
		}
	public void setStoreId(Integer StoreId){
		setInteger("StoreId", StoreId);
		}
	public void setTotalBill(BigDecimal TotalBill){
		setINumber("TotalBill", TNumbersFactory.createNumber(TotalBill));
		}
	public void setTotalBill(INumber TotalBill){
		setINumber("TotalBill", TotalBill);
		}
	public void setTotalBrutto(BigDecimal TotalBrutto){
		setINumber("TotalBrutto", TNumbersFactory.createNumber(TotalBrutto));
		}
	public void setTotalBrutto(INumber TotalBrutto){
		setINumber("TotalBrutto", TotalBrutto);
		}
	public void setTotalDiscount(BigDecimal TotalDiscount){
		setINumber("TotalDiscount", TNumbersFactory.createNumber(TotalDiscount));
		}
	public void setTotalDiscount(INumber TotalDiscount){
		setINumber("TotalDiscount", TotalDiscount);
		}
	public void setTotalNetto(BigDecimal TotalNetto){
		setINumber("TotalNetto", TNumbersFactory.createNumber(TotalNetto));
		}
	public void setTotalNetto(INumber TotalNetto){
		setINumber("TotalNetto", TotalNetto);
		}
	public void setTotalPrepaid(BigDecimal TotalPrepaid){
		setINumber("TotalPrepaid", TNumbersFactory.createNumber(TotalPrepaid));
		}
	public void setTotalPrepaid(INumber TotalPrepaid){
		setINumber("TotalPrepaid", TotalPrepaid);
		}
	public void setTotalToPay(BigDecimal TotalToPay){
		setINumber("TotalToPay", TNumbersFactory.createNumber(TotalToPay));
		}
	public void setTotalToPay(INumber TotalToPay){
		setINumber("TotalToPay", TotalToPay);
		}
	public void setType(Integer Type){
		setInteger("Type", Type);
		}

	/**
	 * Ustawia rozszerzony typ dokumentu (pole ExtType)
	 * @param type Wartość do wpisania
	 */
	public void setExtType(Integer type) {
		setInteger( "ExtType", type );
	}

	public void setValueDiscount(BigDecimal ValueDiscount){
		setINumber("ValueDiscount", TNumbersFactory.createNumber(ValueDiscount));
		}
	public void setValueDiscount(INumber ValueDiscount){
		setINumber("ValueDiscount", ValueDiscount);
		}

  @Override
  protected String getTableName() {
    // The static SQL in this class names Receipt directly as well, and write takes a separate
    // tableName for its insert branch.
    return "Receipt";
  }


	/**
	 * Copies each column named here from st into this object; the constructor is its only caller
	 * in this class and passes false. PosId and ReceiptId go through putIdInteger, and only
	 * ReceiptId is given true.
	 */
	private void updateStructure( UdrStruct st, boolean overwriteByNull ){
		putIDateTime("Creation", st, 1, overwriteByNull );
		putString("CustomerCard", st, overwriteByNull );
		putInteger("CustomerId", st, overwriteByNull );
		putINumber("DepositReturned", st, overwriteByNull );
		putINumber("DepositSold", st, overwriteByNull );
		putInteger("DiscountRoundupMethod", st, overwriteByNull );
		putInteger("DocCounter", st, overwriteByNull );
		putString("DocNr", st, overwriteByNull );
	 putInteger("DocumentSource", st, overwriteByNull );
	 putString("ExternalId", st, overwriteByNull );
		putInteger("IsActive", st, overwriteByNull );
		putInteger("IsOffline", st, overwriteByNull );
		putInteger("IsPending", st, overwriteByNull );
		putIDateTime("LastUpdate", st, 2, overwriteByNull );
		putIDateTime("OperationDate", st, 0, overwriteByNull );
		putInteger("OperatorId", st, overwriteByNull );
		putString("PendingOwner", st, overwriteByNull );
		putIdInteger("PosId", st, false, overwriteByNull );
		putString("PostalCode", st, overwriteByNull );
		putInteger("PrinterNumber", st, overwriteByNull );
		putInteger("PrinterReportNumber", st, overwriteByNull );
		putInteger("PrinterStatus", st, overwriteByNull );
		putIdInteger("ReceiptId", st, true, overwriteByNull );
		putInteger("ShiftId", st, overwriteByNull );
		putInteger("StoreId", st, overwriteByNull );
		putINumber("TotalBill", st, overwriteByNull );
		putINumber("TotalBrutto", st, overwriteByNull );
		putINumber("TotalDiscount", st, overwriteByNull );
		putINumber("TotalNetto", st, overwriteByNull );
		putINumber("TotalPrepaid", st, overwriteByNull );
		putINumber("TotalToPay", st, overwriteByNull );
		putInteger("Type", st, overwriteByNull );
		putInteger("ExtType", st, overwriteByNull );
		putINumber("ValueDiscount", st, overwriteByNull );
		putInteger("TaxPayerId", st, overwriteByNull );
		}

	/**
	 * Returns false when no cursor has been opened yet or the cursor has no more rows; otherwise
	 * it copies the current row and returns true, so callers loop while next() is true.
	 */
	public boolean next() throws UdrException{

		boolean ret = false;
		try{
		if (rs != null)
			if (rs.next()) {
				ret = true;
				UdrStruct currentValue = rs.getCurrentValue();
	  // Dates arrive as java.util.Date and are wrapped with TDateTimeFactory before storing,
	  // because the entity keeps IDateTime values.
	  Date Creation = currentValue.getFieldDateValue("Creation");
	  // A null column skips its setter, so the object keeps the value it held before, which may
	  // come from an earlier row of the same cursor; a row with a null DocNr read after one with
	  // DocNr set leaves the earlier DocNr in place.
	  if (Creation != null) this.setCreation(TDateTimeFactory.createDateTime(Creation));

	  String CustomerCard = currentValue.getFieldStringValue("CustomerCard");
	  if (CustomerCard != null) this.setCustomerCard(CustomerCard);

	  Integer CustomerId = currentValue.getFieldIntegerValue("CustomerId");
	  if (CustomerId != null) this.setCustomerId(CustomerId);

	  BigDecimal DepositReturned = currentValue.getFieldBigDecimalValue("DepositReturned");
	  if (DepositReturned != null) this.setDepositReturned(DepositReturned);

	  BigDecimal DepositSold = currentValue.getFieldBigDecimalValue("DepositSold");
	  if (DepositSold != null) this.setDepositSold(DepositSold);

	  Integer DiscountRoundupMethod = currentValue.getFieldIntegerValue("DiscountRoundupMethod");
	  if (DiscountRoundupMethod != null) this.setDiscountRoundupMethod(DiscountRoundupMethod);

	  Integer DocCounter = currentValue.getFieldIntegerValue("DocCounter");
	  if (DocCounter != null) this.setDocCounter(DocCounter);

	  String DocNr = currentValue.getFieldStringValue("DocNr");
	  if (DocNr != null) this.setDocNr(DocNr);

	  Integer DocumentSource = currentValue.getFieldIntegerValue("DocumentSource");
	  if (DocumentSource != null) this.setDocumentSource(DocumentSource);

	  String ExternalId = currentValue.getFieldStringValue("ExternalId");
	  if (ExternalId != null) this.setExternalId(ExternalId);

	  Integer IsActive = currentValue.getFieldIntegerValue("IsActive");
	  if (IsActive != null) this.setIsActive(IsActive);

	  Integer IsOffline = currentValue.getFieldIntegerValue("IsOffline");
	  if (IsOffline != null) this.setIsOffline(IsOffline);

	  Integer IsPending = currentValue.getFieldIntegerValue("IsPending");
	  if (IsPending != null) this.setIsPending(IsPending);

	  Date LastUpdate = currentValue.getFieldDateValue("LastUpdate");
	  if (LastUpdate != null) this.setLastUpdate(TDateTimeFactory.createDateTime(LastUpdate));

	  Date OperationDate = currentValue.getFieldDateValue("OperationDate");
	  if (OperationDate != null) this.setOperationDate(TDateTimeFactory.createDateTime(OperationDate));

	  Integer OperatorId = currentValue.getFieldIntegerValue("OperatorId");
	  if (OperatorId != null) this.setOperatorId(OperatorId);

	  String PendingOwner = currentValue.getFieldStringValue("PendingOwner");
	  if (PendingOwner != null) this.setPendingOwner(PendingOwner);

	  Integer PosId = currentValue.getFieldIntegerValue("PosId");
	  if (PosId != null) this.setPosId(PosId);

	  String PostalCode = currentValue.getFieldStringValue("PostalCode");
	  if (PostalCode != null) this.setPostalCode(PostalCode);

	  Integer PrinterNumber = currentValue.getFieldIntegerValue("PrinterNumber");
	  if (PrinterNumber != null) this.setPrinterNumber(PrinterNumber);

	  Integer PrinterReportNumber = currentValue.getFieldIntegerValue("PrinterReportNumber");
	  if (PrinterReportNumber != null) this.setPrinterReportNumber(PrinterReportNumber);

	  Integer PrinterStatus = currentValue.getFieldIntegerValue("PrinterStatus");
	  if (PrinterStatus != null) this.setPrinterStatus(PrinterStatus);

	  Integer ReceiptId = currentValue.getFieldIntegerValue("ReceiptId");
	  // ReceiptId is copied like the other columns, so a following write sees the row's id and,
	  // when it is above zero, takes the update branch.
	  if (ReceiptId != null) this.setReceiptId(ReceiptId);

	  Integer ShiftId = currentValue.getFieldIntegerValue("ShiftId");
	  if (ShiftId != null) this.setShiftId(ShiftId);

	  Integer StoreId = currentValue.getFieldIntegerValue("StoreId");
	  if (StoreId != null) this.setStoreId(StoreId);

	  BigDecimal TotalBill = currentValue.getFieldBigDecimalValue("TotalBill");
	  if (TotalBill != null) this.setTotalBill(TotalBill);

	  BigDecimal TotalBrutto = currentValue.getFieldBigDecimalValue("TotalBrutto");
	  if (TotalBrutto != null) this.setTotalBrutto(TotalBrutto);

	  BigDecimal TotalDiscount = currentValue.getFieldBigDecimalValue("TotalDiscount");
	  if (TotalDiscount != null) this.setTotalDiscount(TotalDiscount);

	  BigDecimal TotalNetto = currentValue.getFieldBigDecimalValue("TotalNetto");
	  if (TotalNetto != null) this.setTotalNetto(TotalNetto);

	  BigDecimal TotalPrepaid = currentValue.getFieldBigDecimalValue("TotalPrepaid");
	  if (TotalPrepaid != null) this.setTotalPrepaid(TotalPrepaid);

	  BigDecimal TotalToPay = currentValue.getFieldBigDecimalValue("TotalToPay");
	  if (TotalToPay != null) this.setTotalToPay(TotalToPay);

	  Integer Type = currentValue.getFieldIntegerValue("Type");
	  if (Type != null) this.setType(Type);

	  BigDecimal ValueDiscount = currentValue.getFieldBigDecimalValue("ValueDiscount");
	  if (ValueDiscount != null) this.setValueDiscount(ValueDiscount);
	  }

		} catch (UdrException e){
			// Rethrows the cursor's UdrException unchanged; fields already copied from this row
			// stay set on the object.
			throw e;
		}
	return ret;
	}
}
