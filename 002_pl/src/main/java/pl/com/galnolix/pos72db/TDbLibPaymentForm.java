/*
 * Reads and writes rows of the PaymentForm table, turning each result row into a UdrStruct through
 * nested row converters and building parameter lists from UdrStructs for inserts and updates.
 * paymentFormWrite picks an insert or update statement from whether the struct's PaymentFormId is
 * null and from the write mode. The dataExchange methods key forms by ExternalId and run inside
 * their own transaction. Deletion only sets IsActive to 0 and refreshes LastUpdate. The static id
 * factory must be set through setIdFactory before paymentFormsReadByReceiptId,
 * readPaymentFormByType or dataExchangePaymentFormWrite run, because these use it instead of a
 * passed factory.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibPaymentForm {
	/**
	 * Shared by every caller in the process; it stays null until setIdFactory is called, and the
	 * code that reads it does not check for null.
	 */
	static private IUdrIdFactory locIdFactory=null;
	static private IUdrIdFactory getIdFactory(){
		return locIdFactory;
	}
	public static void setIdFactory(IUdrIdFactory value){
		locIdFactory = value;
	}
	
	private static String selectQuery(){
		return "SELECT * FROM PaymentForm";
	}

	private static String readQuery(){
		return selectQuery() + " WHERE PaymentFormId=?";
	}
	
	/**
	 * The join yields one row per matching ReceiptPayment, so a form used by several payments on
	 * one receipt comes back once for each of them.
	 */
	private static String readQueryByDocumentId(){
		return "SELECT PaymentForm.* FROM ReceiptPayment join PaymentForm "+
				"ON ( ReceiptPayment.PaymentFormId=PaymentForm.PaymentFormId) "+ 
				" WHERE ReceiptPayment.PosId = :PosId AND ReceiptPayment.ReceiptId  = :ReceiptId ";
	}

	private static String readAllQuery(){
		return selectQuery();
	}

	/**
	 * Returns an unfinished statement: the VALUES list is left open so the callers below can
	 * append how Creation and LastUpdate are filled. With the flag off there are six placeholders;
	 * with it on, a seventh binds CardPaymentService.
	 */
	private static String insertQuery(boolean paymentServiceNameFieldPresent){
		String result="INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId,IsAuthorization ";
		if(paymentServiceNameFieldPresent)result+="" +
				",CardPaymentService";
		result+=",Creation,LastUpdate) VALUES(?,?,?,?,?,?";
		if(paymentServiceNameFieldPresent)result+="" +
				",?";
		return result;
	}

	/**
	 * Both dates come from the server clock, so the caller binds only the six or seven column
	 * parameters.
	 */
	private static String insertNowDateQuery(boolean paymentServiceNameFieldPresent){
		return insertQuery(paymentServiceNameFieldPresent)+",getdate(),getdate())";
	}

	/**
	 * Creation is one more placeholder (index 7, or 8 with the service column), while LastUpdate
	 * is set to the server time.
	 */
	private static String insertWithDateQuery(boolean paymentServiceNameFieldPresent){
		return insertQuery(paymentServiceNameFieldPresent)+",?,getDate())";
	}

	/**
	 * The VALUES list already holds seven placeholders, six columns plus Creation, or eight with
	 * CardPaymentService. PaymentFormId is listed last, so its parameter is always bound after the
	 * dates.
	 */
	private static String insertWithIdQuery(boolean paymentServiceNameFieldPresent){
		String result="INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId,IsAuthorization,  ";
		
		if(paymentServiceNameFieldPresent)result+="" +
				"CardPaymentService,";
		result+="Creation,LastUpdate,PaymentFormId) VALUES(?,?,?,?,?,?,?";
		if(paymentServiceNameFieldPresent)result+="" +
				",?";
		return result;
	}

	/**
	 * With includeDate the statement ends in LastUpdate then id placeholders, so without the
	 * service column the id is parameter 9. Without includeDate LastUpdate is the server time and
	 * the id is parameter 8.
	 */
	private static String insertWithIdAndDateQuery(boolean includeDate, boolean paymentServiceNameFieldPresent){
		if(includeDate) return insertWithIdQuery(paymentServiceNameFieldPresent)+",?,?)"; 
		return insertWithIdQuery(paymentServiceNameFieldPresent)+",getDate(),?)"; 
	}

	/**
	 * Returns only the SET part; the callers append the date columns and the WHERE clause, so the
	 * id placeholder always comes after the dates.
	 */
	private static String updateQuery(boolean paymentServiceNameFieldPresent){
		String result="UPDATE PaymentForm SET  IsActive=?,Name=?,IsChangeAllowed=?,Type=?, ExternalId=?, IsAuthorization =? " ;
		if(paymentServiceNameFieldPresent)result+=",CardPaymentService = ? ";
		return result;
	}
	
	private static String updateNowDateQuery(boolean paymentServiceNameFieldPresent){
		return updateQuery(paymentServiceNameFieldPresent) + ",LastUpdate=getdate() WHERE PaymentFormId=?";
	}

	/**
	 * Creation is always bound. includeDate adds a bound LastUpdate placeholder before the id
	 * instead of using the server time.
	 */
	private static String updateWithDateQuery(boolean includeDate, boolean paymentServiceNameFieldPresent){
		if(includeDate) return updateQuery(paymentServiceNameFieldPresent) + ",Creation=?,LastUpdate=? WHERE PaymentFormId=?";
		return updateQuery(paymentServiceNameFieldPresent) + ",Creation=?,LastUpdate=getDate() WHERE PaymentFormId=?";
	}
	
	/**
	 * Rows are not removed: the form is marked inactive, which the row converter reports as
	 * IsDeleted true.
	 */
	private static String deleteQuery(){
	    return "UPDATE PaymentForm SET  IsActive=0, LastUpdate=getDate() WHERE PaymentFormId=?";
	}
	
	private static String getIsPaymentForm(){
		return "Select LastUpdate from PaymentForm  WHERE PaymentFormId=?";
	}

	
    //TODO: Co zwracamy? Mozna policzyc liczbe zmienionych/usunietych wierszy
	public static UdrStruct paymentFormDeleteById(IUdrIdFactory aIdFactory, UdrIdentifier aId, 
			ISqlDbResource resource, boolean completeTransaction) throws ESqlDbException{
		// The returned struct is built without checking how many rows were changed, so an unknown
		// id still reports IsDeleted true.
		TSqlDbFactory.write(resource, deleteQuery(), 
				TSqlDbFactory.createOneIntIdParamList(aId, aIdFactory), "", completeTransaction); //TODO: Co zrobic z int
		TBasicUdrStruct udr = new TBasicUdrStruct();
		udr.addIdentifierValue("PaymentFormId", aId);
		udr.addBooleanValue("IsDeleted", true);
		return udr;
	}

	// Metoda aIdFactory służy konwersji tekstowego id do postaci używanej w
	// bazie danych
	public static UdrStruct paymentFormReadById(IUdrIdFactory aIdFactory, UdrIdentifier aId, ISqlDbResource aConnection) 
			throws ESqlDbException {
		// The final true is passed as the transaction-completion flag, so this read always asks
		// the resource to finish its transaction.
		return TSqlDbFactory.readStructWithRowConv(aConnection, readQuery(), 
				TSqlDbFactory.createOneIntIdParamList(aId, aIdFactory), new TPaymentFormUdrRowConverter(aIdFactory),
				"blad ProductReadById", true);
	}

	/**
	 * Lists the payment forms used by one receipt, with PosId and ReceiptId taken from the receipt
	 * identifier.
	 */
	public static UdrClosableIterator paymentFormsReadByReceiptId(IUdrIdFactory aIdFactory,UdrIdentifier aDocId, ISqlDbResource aResource) throws ESqlDbException, UdrException {
		ArrayList<Object> paramList = new ArrayList<Object>();
		// The id is split with the static factory, not aIdFactory: element 0 is bound as PosId and
		// element 1 as ReceiptId.
		int[] intTab = getIdFactory().getIntTabFromId(aDocId);
		paramList.add(TSqlDbNamedFactory.createParam("PosId", intTab[0]));
		paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", intTab[1]));
		return TSqlDbNamedFactory.readIteratorWithRowConv(aResource, readQueryByDocumentId(), paramList, new TPaymentFormUdrRowConverter(aIdFactory), true);
	}

	/**
	 * Only active forms match, so a deactivated form with the same ExternalId is not returned.
	 */
	public static UdrStruct paymentFormReadByExtId(IUdrIdFactory aIdFactory, String aExtId, ISqlDbResource aConnection) 
			throws ESqlDbException {
		String query="select * from PaymentForm where ExternalId=:dExternalId and IsActive=1";
		ArrayList<Object> paramList = TSqlDbNamedFactory.createEmptyParamList();
		paramList.add(TSqlDbNamedFactory.createParam("dExternalId", aExtId));
		return TSqlDbNamedFactory.readStructWithRowConv(aConnection, query, 
				paramList, new TPaymentFormUdrRowConverter(aIdFactory),"[paymentFormReadByExtId]", true);
	}

	/**
	 * Reads every row, active and inactive; callers that need only live forms must filter on
	 * IsDeleted themselves.
	 */
	public static UdrClosableIterator paymentFormReadListForBuffer(IUdrIdFactory aIdFactory, 
			ISqlDbResource aConnection, boolean completeTransaction) throws ESqlDbException {
		try{
			ArrayList<ISqlDbStatementParam> parametry = new ArrayList<ISqlDbStatementParam>();
			return TSqlDbFactory.readIteratorWithRowConv(aConnection,readAllQuery(),parametry, new TPaymentFormUdrRowConverter(aIdFactory),false);		
		}
		finally{
			// Runs whether the read succeeded or threw, so the resource is released on both paths
			// when completeTransaction is set.
			if(completeTransaction) aConnection.release();
		}
		
	}

	/**
	 * Parameters 1 to 6 match the column order of insertQuery and updateQuery; the callers append
	 * dates and id from index 7, or 8 when the service name is included.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct aStruct, boolean paymentServiceNameFieldPresent) 
			throws UdrException {
    	ArrayList<ISqlDbStatementParam> result=new ArrayList<ISqlDbStatementParam>();
    	// IsActive is the inverse of IsDeleted and defaults to 1 when the struct has no IsDeleted
    	// field; for example IsDeleted true binds 0.
    	int isActive=1;
    	if(aStruct.hasField("IsDeleted")){
    		isActive=(aStruct.getFieldBooleanValue("IsDeleted").booleanValue())? 0:1;
    	}
    	result.add(TSqlDbFactory.createParam(1, isActive));
		result.add(TSqlDbFactory.createParam(2, aStruct.getFieldStringValue("Name")));
		result.add(TSqlDbFactory.createParam(3, aStruct.getFieldBooleanValue("IsChangeAllowed") ? 1 : 0));
		result.add(TSqlDbFactory.createParam(4,aStruct.getFieldIntegerValue("Type")));
		// A missing ExternalId is stored as an empty string instead of NULL.
		if(aStruct.hasField("ExternalId")) result.add(TSqlDbFactory.createParam(5, aStruct.getFieldStringValue("ExternalId")));
		else result.add(TSqlDbFactory.createParam(5, ""));
		if(aStruct.hasField("IsAuthorization")) result.add(TSqlDbFactory.createParam(6, aStruct.getFieldBooleanValue("IsAuthorization") ? 1 : 0));
		else result.add(TSqlDbFactory.createParam(6, ""));
		// Bound only when the caller has found a non-null PaymentServiceName, keeping the count in
		// step with the placeholder added by the query builders.
		if(paymentServiceNameFieldPresent) result.add(TSqlDbFactory.createParam(7, aStruct.getFieldStringValue("PaymentServiceName")));
		return result;
	}
	
	/**
	 * The order differs from addParams: index 5 is CardPaymentService and 6 is IsAuthorization,
	 * matching insertWithExtIdQuery and updateExtIdQuery.
	 */
	private static ArrayList<ISqlDbStatementParam> addParamsDataExchange(UdrStruct aStruct, String cardPaymentService) 
			throws UdrException {
		try{
	    	int isActive=1;
	    	if(aStruct.hasField("IsDeleted")){
	    		isActive=(aStruct.getFieldBooleanValue("IsDeleted").booleanValue())? 0:1;
	    	}
	    	ArrayList<ISqlDbStatementParam> result=new ArrayList<ISqlDbStatementParam>();
			result.add(TSqlDbFactory.createParam(1, isActive));
			result.add(TSqlDbFactory.createParam(2, aStruct.getFieldStringValue("Name")));
			result.add(TSqlDbFactory.createParam(3, aStruct.getFieldBooleanValue("IsChangeAllowed") ? 1 : 0));
			result.add(TSqlDbFactory.createParam(4,aStruct.getFieldIntegerValue("Type")));
			result.add(TSqlDbFactory.createParam(5, cardPaymentService));
			// A struct without IsAuthorization binds 0.
			result.add(TSqlDbFactory.createParam(6, 
					(aStruct.hasField("IsAuthorization")?
					(aStruct.getFieldBooleanValue("IsAuthorization").booleanValue() ? 1 : 0):
						(0))));		
			// In the insert this becomes the ExternalId column; in the update it is the WHERE
			// value that selects the row.
			result.add(TSqlDbFactory.createParam(7, aStruct.getFieldStringValue("PaymentFormExtId")));
			return result;
		}
		catch(UdrException e){
			throw e;
		}
	}

	/**
	 * Returns the struct, with the PaymentFormId merged in after an insert that reports a key. Any
	 * UdrException or ESqlDbException is rethrown as ESqlDbException with a prefixed message.
	 */
	public static UdrStruct paymentFormWrite(IUdrIdFactory aIdFactory, UdrStruct aStruct, ISqlDbResource aResource,
			String aUserName, TDbLib.WriteMode aMode, boolean aIsIdentityInsertOn, boolean completeTransaction) throws ESqlDbException {
		ArrayList<ISqlDbStatementParam> params =new ArrayList<ISqlDbStatementParam>();
		try {
			boolean paymentServiceNameFieldPresent=false;
			// A field that exists but holds null counts as absent, so the CardPaymentService
			// column is left out of the statement and not overwritten.
			if(aStruct.hasField("PaymentServiceName") && aStruct.getFieldStringValue("PaymentServiceName") != null){
				paymentServiceNameFieldPresent = true;
			}
			
			String query;
			int paymentFormId=-1;
			
			UdrIdentifier id = aStruct.getFieldIdentifierValue("PaymentFormId");
			// A null id means the row is new and the database assigns the key.
			if(id.isNull()){
				params= addParams(aStruct, paymentServiceNameFieldPresent);
				// Both synchronization modes keep the incoming Creation date; LastUpdate is still
				// the server time.
				if(aMode==TDbLib.WriteMode.SYNCHRONIZATION || aMode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK ){
					params.add(
							TSqlDbFactory.createParam(paymentServiceNameFieldPresent?8:7, aStruct.getFieldDateValue("Creation")));
					query=insertWithDateQuery(paymentServiceNameFieldPresent);
					paymentFormId = TSqlDbFactory.write(aResource, query, params,aUserName, completeTransaction);					
				}
				else{
					// Only NORMAL is handled among the remaining modes; for any other mode no
					// statement runs and paymentFormId keeps its initial -1.
					if(aMode==TDbLib.WriteMode.NORMAL){
						query=insertNowDateQuery(paymentServiceNameFieldPresent);					
						paymentFormId = TSqlDbFactory.write(aResource, query, params, aUserName,completeTransaction);						
					}
				}
				// The int returned by write is taken as the generated id and merged into the
				// struct, so callers receive the new key.
				TBasicUdrStruct keyStr = new TBasicUdrStruct();
				UdrIdentifier keyId = aIdFactory.createFromInt(paymentFormId);
				keyStr.addIdentifierValue("PaymentFormId", keyId);
				aStruct=UdrFactory.combineUdrStruct(aStruct,keyStr);
			}
			else{
				// Always inserts with the caller's id, without checking whether that row already
				// exists.
				if(aMode==TDbLib.WriteMode.SYNCHRONIZATION){
					params=addParams(aStruct, paymentServiceNameFieldPresent);
					params.add(TSqlDbFactory.createParam(paymentServiceNameFieldPresent?8:7, aStruct.getFieldDateValue("Creation")));
					int idParamIndex=paymentServiceNameFieldPresent?9:8;
					params.add(TSqlDbFactory.createParam(
							idParamIndex, 
							aIdFactory.getIntFromId(aStruct.getFieldIdentifierValue("PaymentFormId"))));
					query=insertWithIdAndDateQuery(false, paymentServiceNameFieldPresent);
					// Prefixed with a T-SQL IDENTITY_INSERT setting, needed when PaymentFormId is
					// an identity column and an explicit value is written.
					if(aIsIdentityInsertOn){
						query=" SET IDENTITY_INSERT paymentform ON; "+query;						
					}
					
					paymentFormId=TSqlDbFactory.write(aResource, query, params,"", completeTransaction);
					TBasicUdrStruct keyStr = new TBasicUdrStruct();
					UdrIdentifier keyId = aIdFactory.createFromInt(paymentFormId);
					keyStr.addIdentifierValue("PaymentFormId", keyId);
					aStruct=UdrFactory.combineUdrStruct(aStruct,keyStr);
				}
				else{
					// Decides between update and insert by first reading the row's LastUpdate.
					if(aMode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || aMode==TDbLib.WriteMode.REGENERATEDATABASE){
						boolean insert=false;
						try{					
							// The read does not complete the transaction, so the following write
							// runs on the same resource state.
							UdrStruct sqlRet=TSqlDbFactory.readStructWithRowConv(
									aResource, 
									getIsPaymentForm(), 
									TSqlDbFactory.createOneIntIdParamList(aStruct.getFieldIdentifierValue("PaymentFormId"), aIdFactory),
									new TLastUpdateConverter(),"", false);
							// In REGENERATEDATABASE a server row newer than the incoming one wins,
							// and the struct is returned without writing; equal dates still
							// overwrite.
							if(aMode==TDbLib.WriteMode.REGENERATEDATABASE){										
								java.util.Date date=sqlRet.getFieldDateValue("LastUpdate");//data modyfikacji na serwerze
								java.util.Date dateToWrite=aStruct.getFieldDateValue("LastUpdate");//data modyfikacji do zapisania
								if(date.after(dateToWrite)){
									return aStruct;
								}
							}
						}
						catch(ESqlDbException e){
							// A failed read, which is how a missing row surfaces here, switches to
							// inserting with the caller's id.
							insert=true;
						}	
						// Only REGENERATEDATABASE copies the incoming LastUpdate;
						// SYNCHRONIZATION_WITH_CHECK lets the server set it.
						boolean includeDate=false;
						if(aMode==TDbLib.WriteMode.REGENERATEDATABASE){
							includeDate=true;
						}
						params= addParams(aStruct, paymentServiceNameFieldPresent);
						params.add(TSqlDbFactory.createParam(paymentServiceNameFieldPresent?8:7, aStruct.getFieldDateValue("Creation")));
						// Holds the index of Creation, so the parameters after it are numbered
						// from it; for example without the service column Creation is 7,
						// LastUpdate 8 and id 9.
						int paramIndex=paymentServiceNameFieldPresent?8:7;
						if(includeDate){
							params.add(TSqlDbFactory.createParam(paramIndex + 1, aStruct.getFieldDateValue("LastUpdate")));
							params.add(TSqlDbFactory.createParam(paramIndex + 2, aIdFactory.getIntFromId(aStruct.getFieldIdentifierValue("PaymentFormId"))));

						}
						else{
							params.add(TSqlDbFactory.createParam(paramIndex + 1, aIdFactory.getIntFromId(aStruct.getFieldIdentifierValue("PaymentFormId"))));

						}
						// The insert and update statements take the same parameter order, so the
						// list built above serves both.
						if(insert){
							query=insertWithIdAndDateQuery(includeDate, paymentServiceNameFieldPresent);
							if(aIsIdentityInsertOn){
								query=" SET IDENTITY_INSERT paymentform ON; "+query;						
							}
							TSqlDbFactory.write(aResource,query, params,"", completeTransaction);
						}
						else{
							// The IDENTITY_INSERT prefix is added to the update too when the flag
							// is set.
							query=updateWithDateQuery(includeDate, paymentServiceNameFieldPresent);
							if(aIsIdentityInsertOn){
								query=" SET IDENTITY_INSERT paymentform ON; "+query;						
							}
							TSqlDbFactory.write(aResource, query, params, "", completeTransaction);
						}
					}
					else{
						// Updates the row by id, with LastUpdate set to the server time and
						// Creation left untouched.
						if(aMode==TDbLib.WriteMode.NORMAL){
				    		params= addParams(aStruct, paymentServiceNameFieldPresent);
				    		params.add(TSqlDbFactory.createParam(paymentServiceNameFieldPresent?8:7,
				    				aIdFactory.getIntFromId(aStruct.getFieldIdentifierValue("PaymentFormId"))));
				    		query=updateNowDateQuery(paymentServiceNameFieldPresent);
				    		TSqlDbFactory.write(aResource, query, params,  "",completeTransaction);	
						}
					}
				}
			}
			return aStruct;
		} 
		catch (UdrException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite "+e.getMessage(),e);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite "+e.getMessage(),e);
		}
	}

	/**
	 * Returns rows changed at or after aStartDateTime, oldest first, optionally only active ones;
	 * the resource is released in finally when completeTransaction is set, on success or failure.
	 */
	public static UdrClosableIterator paymentFormRateReadListForBufferSinceLastUpdate(
			IUdrIdFactory aIdFactory, 
			ISqlDbResource aResource, 
			boolean withoutDeleted, 
			IDateTime aStartDateTime,
			boolean completeTransaction) throws ESqlDbException{

		UdrClosableIterator list;
		try{
			list=TSqlDbFactory.readIteratorWithRowConv(
					aResource, 
					getSelectForReadingPaymentFormSinceLastUpdate(withoutDeleted),
					getSelectSinceLastUpdateParam(aStartDateTime), 
					new TPaymentFormUdrRowConverter(aIdFactory),
					false);
		}
		catch(ESqlDbException e){
			throw new ESqlDbException(e.getMessage(),e);
		}
		finally{
			if(completeTransaction) aResource.release();
		}
		return list;
	}

	/**
	 * Ordering by LastUpdate lets a caller keep the last date it saw and pass it as the next
	 * start; the >= comparison means rows with that exact date are read again.
	 */
	private static String getSelectForReadingPaymentFormSinceLastUpdate(boolean withoutDeleted){
		String query=selectQuery();
		query += " WHERE PaymentForm.LASTUPDATE>=?";
		if(withoutDeleted){
			query += " AND PaymentForm.IsActive=1";
		}
		query += " ORDER BY PaymentForm.LASTUPDATE";
		return query;
	}

	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime aStartDateTime){
		ArrayList<ISqlDbStatementParam> list=new ArrayList<ISqlDbStatementParam>();
		list.add(TSqlDbFactory.createParam(1, aStartDateTime));
		return list;
	}
	
	private static String getCountSelectSindLastUpdate(){
		return "Select Count(*) as Ile From PaymentForm Where LastUpdate>=?";
	}
	/**
	 * Counts every row changed since the given date, inactive ones included, because this query
	 * has no IsActive filter.
	 */
	public static int paymentFormCountSinceLastUpdate(ISqlDbResource aResource, IDateTime date) throws ESqlDbException{
		UdrStruct struct;
		String message=aResource.getDbControllerDescription();
		try{
			struct= TSqlDbFactory.readStructWithRowConv(
					aResource, 
					getCountSelectSindLastUpdate(), 
					TSqlDbFactory.createOneDateTimeParamList(date), 
					TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),"", true);
			// The converter copies the Ile column into a field named Count.
			return struct.getFieldIntegerValue("Count");
		}
		catch(UdrException e){
			// The cause is not attached, so only the controller description and fixed text reach
			// the caller.
			throw new ESqlDbException("[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]"+message+"Wystąpił błąd przy odczycie ilości form platności w bazie");
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]"+message+"Wystąpił błąd przy odczycie ilości form platności w bazie");
		}
	}
	
	/**
	 * Column order matches addParamsDataExchange: CardPaymentService is parameter 5,
	 * IsAuthorization 6 and ExternalId 7.
	 */
	private static String insertWithExtIdQuery(){
		String result="INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,";
		result+="CardPaymentService,IsAuthorization,";
		result+="ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,?,?,?,getdate(),getdate())";
		return result;
	}
	
	
	/**
	 * The form is found by ExternalId, bound as the seventh parameter, not by PaymentFormId.
	 */
	private static String updateExtIdQuery(){ 
		String result="UPDATE PaymentForm SET IsActive=?, Name=?, IsChangeAllowed=?, Type=?, ";
		result+=" CardPaymentService = ?, IsAuthorization = ?, ";
		result+=" LastUpdate=getdate() WHERE ExternalId=? ";
		return result;
	}
	
	private static String deleteExtQuery(){
	    return "UPDATE PaymentForm SET  IsActive=0, LastUpdate = GETDATE() WHERE ExternalId=?";
	}
	
	/**
	 * No WHERE clause, so every payment form is deactivated with a new LastUpdate.
	 */
	private static String deleteAllWithExtIdQuery(){
	    return "UPDATE PaymentForm SET  IsActive=0, LastUpdate = GETDATE() ";
	}
	
	/**
	 * Imports one form keyed by PaymentFormExtId inside its own transaction: an existing row with
	 * that ExternalId is updated, a matching unlabelled form is adopted and updated, and otherwise
	 * a new row is inserted.
	 */
	public static void dataExchangePaymentFormWrite(UdrStruct aStruct, ISqlDbResource aRes, String aUsername, boolean commitWhenFinish) throws ESqlDbException {
		
		try{
			String extId = aStruct.getFieldStringValue("PaymentFormExtId");
			
			locStartTransaction(aRes);
			//true, gdy forma platnosci juz istnieje w bazie i nalezy ja uaktualnic
			boolean insert=false;
			
			// The lookup goes through the domain class and gives null when no form has this
			// external id.
			Pos72PaymentForm payment=Pos72PaymentForm.wczytajWgExternalId(aRes, extId, false);
			if(payment!=null){
				insert = true;
			}
			else{
				// Falls back to an active form with the same type and, ignoring case, the same
				// name.
				IUdrIdFactory idF = getIdFactory();
				UdrIdentifier id = dataExchangePaymentFormExist(aStruct.getFieldIntegerValue("type"), aStruct.getFieldStringValue("name"), aRes, idF, false);
				if(id!=null){
					// Stamps the found form with the external id so that the update below, which
					// filters on ExternalId, reaches it.
					String query="UPDATE PaymentForm SET  ExternalId=? WHERE PaymentFormId=?";
					ArrayList<ISqlDbStatementParam> params =new ArrayList<ISqlDbStatementParam>();
					params.add(TSqlDbFactory.createParam(1, extId));
					params.add(TSqlDbFactory.createParam(2, idF.getIntFromId(id)));
					TSqlDbFactory.write(aRes, query, params, "", false);
					// Re-read so that the adopted form's CardPaymentService is available below.
					payment=Pos72PaymentForm.wczytajWgExternalId(aRes, extId, false);
					insert=true;
				}
			}
			
			ArrayList<ISqlDbStatementParam> params =new ArrayList<ISqlDbStatementParam>();
			// An existing or adopted form keeps its CardPaymentService. A new form gets an empty
			// string.
			String cardPaymentService="";
			if(payment!=null){
				cardPaymentService=payment.getCardPaymentService();
			}
			params= addParamsDataExchange(aStruct, cardPaymentService);
			
			//wstaw lub uaktualnij forme platnosci
			if(insert==false){
				TSqlDbFactory.write(aRes,insertWithExtIdQuery(), params, "", false);
			}
			else{
				TSqlDbFactory.write(aRes, updateExtIdQuery(), params,  "",false);	
			}
			// All statements above were written without completing the transaction, so this single
			// commit applies them together.
			locCommitTransaction(aRes);		
		}
		 catch (SqlDbNoneTransactionException e) {
			 locRollbackTransaction(aRes);
			 throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ",e);
		 } catch (Exception e) {
			 locRollbackTransaction(aRes);
			 throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ",e);
		}
		finally{
			if(commitWhenFinish) aRes.release();
		}
	}
	
	
	
	/**
	 * Marks every form with this ExternalId inactive; an unknown id changes nothing and raises no
	 * error.
	 */
	public static void dataExchangePaymentFormDelete(String aExtId, ISqlDbResource aRes, boolean completeTransaction) throws ESqlDbException {
		//oznacz forme platnosci jako skasowana
		ArrayList<ISqlDbStatementParam> params =new ArrayList<ISqlDbStatementParam>();
		params.add(TSqlDbFactory.createParam(1, aExtId));
		try{
			TSqlDbFactory.write(aRes,deleteExtQuery(), params, "", completeTransaction);
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("DataExchange - Błąd przy kasowaniu formy płatnosci o extid =  "+aExtId+"  "+e.getMessage(),e);
		}
	}
	
	/**
	 * Used to deactivate the whole table at once.
	 */
	public static void dataExchangePaymentFormDeleteAll(ISqlDbResource aRes, boolean completeTransaction) throws ESqlDbException {
		//oznacz wszystkie formy platnosci jako skasowane
		try{
			TSqlDbFactory.write(aRes, deleteAllWithExtIdQuery(), TSqlDbFactory.createEmptyParamList(), "", completeTransaction);
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("DataExchange - Błąd przy kasowaniu wszystkich form płatności "+e.getMessage(),e);
		}
	}
	
	/**
	 * Returns the PaymentFormId of a row with the given Type, active or not. The converter uses
	 * the static id factory, and every throwable, including runtime ones, is wrapped as
	 * ESqlDbException.
	 */
	static public UdrIdentifier readPaymentFormByType(int aType, ISqlDbResource aRes, boolean completeTransaction) 
    		throws ESqlDbException, UdrException{
    	try{
    	    String query="SELECT PaymentFormId FROM  PaymentForm WHERE Type = ?";
    	    ArrayList<ISqlDbStatementParam> params =new ArrayList<ISqlDbStatementParam>();
    	    params.add(TSqlDbFactory.createParam(1, aType));
    	    UdrStruct struct = TSqlDbFactory.readStructWithRowConv(aRes, query, params, new TPaymentIdRovConverter(),"", completeTransaction);
    	    return struct.getFieldIdentifierValue("PaymentFormId");
    	}
    	catch(Throwable e){
    	    throw new ESqlDbException("Blad odczytu formy platnosci o typie="+aType, e);
    	}
    }
	
	/**
	 * Returns the id of the first active form whose type matches and whose name equals aName
	 * ignoring case, or null when there is none.
	 */
	static public UdrIdentifier dataExchangePaymentFormExist(int aType, String aName, ISqlDbResource aRes, IUdrIdFactory aIdF, boolean completeTransaction) 
			throws ESqlDbException{
		try {
			UdrIdentifier id=null;
			//odczytaj wszystkie formy platnosci
			UdrClosableIterator iterator = paymentFormReadListForBuffer(aIdF, aRes, false);
			while(iterator.next()){
				UdrStruct payForm = iterator.getCurrentValue();
				String name = payForm.getFieldStringValue("name");
				
				// Row names are never null because the row converter turns a null Name into an
				// empty string.
				if((aName.compareToIgnoreCase(name)==0) && (aType == payForm.getFieldIntegerValue("type"))&&(!payForm.getFieldBooleanValue("IsDeleted"))){
					//forma platnosci istnieje w bazie o wskazanych parametrach
					id=payForm.getFieldIdentifierValue("PaymentFormId");
					break;
				}
			}
			iterator.close();
			return id;
		} catch (UdrException e) {
			throw new ESqlDbException("DataExchange odczyt wszystkich form płatności",e);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("DataExchange odczyt wszystkich form płatności",e);
		}
		finally{
			if(completeTransaction) aRes.release();
		}
	}
	
	/**
	 * Turns a lack of resources into SqlDbNoneTransactionException, which
	 * dataExchangePaymentFormWrite catches and rolls back.
	 */
	static private void locStartTransaction(ISqlDbResource aRes) throws SqlDbNoneTransactionException{
		try {
			aRes.startTransaction();
		} catch (SqlDbOutOfResourcesException e1) {
			throw new SqlDbNoneTransactionException(e1.getMessage(),e1);
		}
	}

	/**
	 * Commit failures are thrown, so the caller rolls back and reports them.
	 */
	static private void locCommitTransaction( ISqlDbResource aRes){
		try {
			aRes.commitTransaction();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Rollback errors are only printed, so the exception that caused the rollback is the one the
	 * caller sees.
	 */
	static private void locRollbackTransaction(ISqlDbResource aRes){
		try {
			aRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the single column of getIsPaymentForm to a LastUpdate date field.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();
			outputMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap outputMap, Object[] aRow) throws UdrException {
			Object[] outputObjects = new Object[1];
			Date date=(Date)aRow[outputMap.get("LastUpdate").getColumnNumber()];
			outputObjects[0]=date;
			return outputObjects;
			
		}
		
	}

	/**
	 * Turns a full PaymentForm row into a struct of eleven fields, converting integer flag columns
	 * to booleans and nulls to defaults.
	 */
	private static class TPaymentFormUdrRowConverter implements UdrRowConverter {
		private IUdrIdFactory locIdFactory = null;

		TPaymentFormUdrRowConverter(IUdrIdFactory aIdFactory) {
			locIdFactory = aIdFactory;
		}


		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();
			outputMap.put("PaymentFormId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			outputMap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			outputMap.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			outputMap.put("Name", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			outputMap.put("IsChangeAllowed", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));

			outputMap.put("Type", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			outputMap.put("Creation", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
			outputMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));
			outputMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
			outputMap.put("PaymentServiceName", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.STRING));
			outputMap.put("IsAuthorization", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.BOOLEAN));
			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap outputMap, Object[] aRow) throws UdrException {
			// Slots follow the positions given in convertColumnMap, so a new field needs a new
			// slot in both places.
			Object[] outputObjects = new Object[11];
			outputObjects[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRow[outputMap.get("PaymentFormId").getColumnNumber()]));

			// IsDeleted is the inverse of IsActive: 1 gives false and any other value gives true.
			outputObjects[1] =  ((Integer)aRow[outputMap.get("IsActive").getColumnNumber()]) == 1? new Boolean(false) :
				new Boolean(true);			
			// IsReadOnly is reported as false for every row.
			outputObjects[2] = new Boolean(false);

			String str = "";
			outputObjects[3] = aRow[outputMap.get("Name").getColumnNumber()]!=null? aRow[outputMap.get("Name").getColumnNumber()].toString() : "";
			outputObjects[4] = ((Integer)aRow[outputMap.get("IsChangeAllowed").getColumnNumber()]) == 0 ? new Boolean(false) :
				new Boolean(true);			

			// A null Type becomes -1.
			outputObjects[5] = (aRow[outputMap.get("Type").getColumnNumber()])!=null ? 
				((Integer)aRow[outputMap.get("Type").getColumnNumber()]):-1;

			Date utildate = (Date)aRow[outputMap.get("CREATION").getColumnNumber()];
			outputObjects[6] = utildate;

			utildate = (Date)aRow[outputMap.get("LASTUPDATE").getColumnNumber()];
			outputObjects[7] = (utildate);

			outputObjects[8] = (aRow[outputMap.get("ExternalId").getColumnNumber()] == null)? "" : (String)aRow[outputMap.get("ExternalId").getColumnNumber()];
			
			// The PaymentServiceName field takes the CardPaymentService column when that column is
			// in the map and not null; otherwise it is an empty string.
			if(outputMap.containsKey("CardPaymentService")
					&& aRow[outputMap.get("CardPaymentService").getColumnNumber()] != null){
				outputObjects[9] = (String)aRow[outputMap.get("CardPaymentService").getColumnNumber()];				
			}
			else{
				outputObjects[9] = new String("");
			}
			
			// IsAuthorization is true only for the value 1; null and any other value give false.
			if(aRow[outputMap.get("IsAuthorization").getColumnNumber()] != null 
					&& ((Integer) aRow[outputMap.get("IsAuthorization").getColumnNumber()]) == 1){
				outputObjects[10] = new Boolean(true);				
			}
			else{
				outputObjects[10] = new Boolean(false);
			}			
			return outputObjects;
		}
	}
	
	
	/**
	 * Maps a single PaymentFormId column to an identifier.
	 */
	private static class TPaymentIdRovConverter implements  UdrRowConverter{

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();
			outputMap.put("PaymentFormId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap outputMap, Object[] aRow) throws UdrException {
			Object[] outputObjects = new Object[1];
			// Uses the static factory, so setIdFactory must have been called before
			// readPaymentFormByType runs.
			UdrIdentifier paymentFormId = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRow[outputMap.get("PaymentFormId").getColumnNumber()]));
			outputObjects[0] = paymentFormId;
			return outputObjects;
		}

	}	
	
}
