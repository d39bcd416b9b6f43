/*
 * Builds SQL text and bound parameter lists for the PaymentForm table and runs them through
 * TSqlDbFactory to read, insert, update and soft-delete payment forms. Rows travel as UdrStruct
 * records: the private row converters turn result rows into structs, and addParams or
 * addParamsDataExchange turn a struct back into numbered parameters. Those parameters must match
 * the placeholder order of the query built beside them. paymentFormWrite picks its SQL by write
 * mode and by whether the record carries a card payment service. The data-exchange methods match
 * rows by external id, wrap each write in a transaction, and rely on the static id factory, which
 * setIdFactory must install first.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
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
	 * Shared id factory, null until setIdFactory runs; TPaymentIdRovConverter and
	 * dataExchangePaymentFormWrite read it through getIdFactory, so those paths need it set
	 * beforehand.
	 */
	private static IUdrIdFactory locIdFactory = null;
	
	//typy formy płatności
	public final static int CashType = 0;
	/**
	 * Codes kept in the Type column; readPaymentFormByType and dataExchangePaymentFormExist
	 * compare an int against that column.
	 */
	public final static int CardType = 1;
	public final static int ChequeType = 2;	
	public final static int CouponType = 3;
	public final static int TransferType = 4;
	public final static int OtherType = 5;	
	            
	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	} 
	
	/**
	 * Replaces the static factory for every later caller in the process; the public methods that
	 * take an IUdrIdFactory argument use that argument instead.
	 */
	public static void setIdFactory(IUdrIdFactory aIdFactory) {
		locIdFactory = aIdFactory;
	}            
	
	/**
	 * All other SELECTs append to this unfiltered base, and TPaymentFormUdrRowConverter picks the
	 * columns it needs from the result by name.
	 */
	private static String selectQuery(){
	  	
	  	return "SELECT * FROM PaymentForm";
	}
	  
	private static String readQuery(){
	  	
	  	return selectQuery() + " WHERE PaymentFormId=?";
	}

	private static String readAllQuery(){
		
		return selectQuery();
	}

	//zapis definicji formy płatności
	private static String insertQuery(boolean aOnlyCardPaymentService) {
		
		// The VALUES list is left open so callers can add the date columns. With the card flag,
		// the columns are IsActive,Name,IsChangeAllowed,Type,ExternalId,CardPaymentService with
		// six placeholders; without it, five.
		String lRes = "INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId ";
		if (aOnlyCardPaymentService) 
			lRes = lRes + ",CardPaymentService";
			
		lRes = lRes + ",Creation,LastUpdate) VALUES(?,?,?,?,?";
		if (aOnlyCardPaymentService)
			lRes = lRes + ",?";
		return lRes;
	}

	/**
	 * Closes the open insert with server time for both Creation and LastUpdate, so parameters 1..5
	 * (or 1..6 with the card service) are all that is bound.
	 */
	private static String insertNowDateQuery(boolean aOnlyCardPaymentService) {
		
		return insertQuery(aOnlyCardPaymentService) + ",getdate(),getdate())";
	}

	/**
	 * Binds Creation to the next placeholder, number 6 without the card service or 7 with it,
	 * while LastUpdate takes the server time.
	 */
	private static String insertWithDateQuery(boolean aOnlyCardPaymentService) {
		
		return insertQuery(aOnlyCardPaymentService) + ",?,getDate())";
	}

	/**
	 * Adds PaymentFormId as the last column. The six fixed placeholders already include the one
	 * for Creation, so without the card service, 6 placeholders plus the two appended by
	 * insertWithIdAndDateQuery fill 8 columns, and with it 7 plus 2 fill 9.
	 */
	private static String insertWithIdQuery(boolean aOnlyCardPaymentService) {
		
		String lRes = "INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId, ";
		if (aOnlyCardPaymentService) 
			lRes = lRes + "CardPaymentService,";
			
		lRes = lRes + "Creation,LastUpdate,PaymentFormId) VALUES(?,?,?,?,?,?";
		if (aOnlyCardPaymentService)
			lRes = lRes + ",?";
		return lRes;
	}

	/**
	 * With aWithLastUpdate, LastUpdate is bound from a parameter that comes before the id;
	 * otherwise getDate() fills it and the id is the only appended parameter.
	 */
	private static String insertWithIdAndDateQuery(boolean aWithLastUpdate, boolean aOnlyCardPaymentService) {
		
		if(aWithLastUpdate)
			return insertWithIdQuery(aOnlyCardPaymentService) + ",?,?)";
		else
			return insertWithIdQuery(aOnlyCardPaymentService) + ",getDate(),?)";
	}


	//zapisywanie definicji formy płatności	
	private static String updateQuery(boolean aOnlyCardPaymentService) {
		
		// The SET list stops after ExternalId or CardPaymentService, so the date assignments and
		// WHERE clause come from the caller; the parameter order matches addParams.
		String lRes = "UPDATE PaymentForm SET  IsActive=?,Name=?,IsChangeAllowed=?,Type=?, ExternalId=? ";
		if (aOnlyCardPaymentService)			
			lRes = lRes + ",CardPaymentService = ? ";
		return lRes;
	}		
	
	/**
	 * Id is bound right after the addParams values: number 6 without the card service, 7 with it.
	 */
	private static String updateNowDateQuery(boolean aOnlyCardPaymentService) {
		
		return updateQuery(aOnlyCardPaymentService) + ",LastUpdate=getdate() WHERE PaymentFormId=?";
	}
	
	/**
	 * Parameter order after the addParams values is Creation, then optionally LastUpdate, then
	 * PaymentFormId, matching how paymentFormWrite fills the list.
	 */
	private static String updateWithDateQuery(boolean aWithLastUpdate, boolean aOnlyCardPaymentService) {
		
		if(aWithLastUpdate)
			return updateQuery(aOnlyCardPaymentService) + ",Creation=?,LastUpdate=? WHERE PaymentFormId=?";
		else
			return updateQuery(aOnlyCardPaymentService) + ",Creation=?,LastUpdate=getDate() WHERE PaymentFormId=?";
	}

	/**
	 * Soft delete: the row stays but is flagged inactive. The row converter then reports it with
	 * IsDeleted true.
	 */
	private static String deleteQuery(){
		
		return "UPDATE PaymentForm SET  IsActive=0, LastUpdate=getDate() WHERE PaymentFormId=?";
	}
	
	/**
	 * Used only as an existence and freshness probe; its single column is mapped by
	 * TLastUpdateConverter.
	 */
	private static String getIsPaymentForm() {
		return "Select LastUpdate from PaymentForm  WHERE PaymentFormId=?";
	}	
	  	 
	
	//usuwanie formy płatnosci	
	public static UdrStruct paymentFormDeleteById(IUdrIdFactory aIdFactory, UdrIdentifier aPaymentFormId, ISqlDbResource aDbResource, boolean aReleaseDbResources) throws ESqlDbException {
		
		// The row is only deactivated, and the returned struct reports just the id and
		// IsDeleted=true, not the full record.
		TSqlDbFactory.write(aDbResource, deleteQuery(), TSqlDbFactory.createOneIntIdParamList(aPaymentFormId, aIdFactory), "", aReleaseDbResources);  
		
		TBasicUdrStruct lDataStruct = new TBasicUdrStruct();
		lDataStruct.addIdentifierValue("PaymentFormId", aPaymentFormId);
		lDataStruct.addBooleanValue("IsDeleted", true);
		return lDataStruct;
	}

	//odczyt wybranej formy płatnosci
	public static UdrStruct paymentFormReadById(IUdrIdFactory aIdFactory, UdrIdentifier aPaymentFormId, ISqlDbResource aDbResource) throws ESqlDbException{
		
		// Passes true as the last argument to the reader, unlike the list readers, which pass
		// false.
		return TSqlDbFactory.readStructWithRowConv(aDbResource, readQuery(), TSqlDbFactory.createOneIntIdParamList(aPaymentFormId, aIdFactory),new TPaymentFormUdrRowConverter(aIdFactory), "blad ProductReadById", true);
	}	

	//lista form płatnosci
	public static UdrClosableIterator paymentFormReadListForBuffer(IUdrIdFactory aIdFactory, ISqlDbResource aDbResource, boolean aReleaseDbResources) throws ESqlDbException{
		
		// Passes false to the reader, so whether the resource is released is governed only by
		// aReleaseDbResources in the finally block.
		try{		
			ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();  
			return TSqlDbFactory.readIteratorWithRowConv( aDbResource, readAllQuery(), lSqlParams , new TPaymentFormUdrRowConverter(aIdFactory), false);
		}  
		finally {
			if (aReleaseDbResources)
				aDbResource.release();
		} 	
	} 
	
	/**
	 * Builds parameters 1..5 (or 1..6) shared by the insert and update queries. IsActive is the
	 * inverse of IsDeleted: IsDeleted=true binds 0, and false or a missing field binds 1. A
	 * missing ExternalId binds "", and PaymentServiceName is bound only when the card flag is set.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct aPaymentForm, boolean aOnlyCardPaymentService) 
		throws UdrException {

		ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();
		try {

			//Parametry filtrujace
			int lIsDeleted;
			if(aPaymentForm.hasField("IsDeleted"))
				lIsDeleted = (aPaymentForm.getFieldBooleanValue("IsDeleted").booleanValue() ? 0 : 1);
			else
				lIsDeleted = 1;						

			lSqlParams.add(TSqlDbFactory.createParam(1, lIsDeleted));
			lSqlParams.add(TSqlDbFactory.createParam(2,	aPaymentForm.getFieldStringValue("Name")));
			lSqlParams.add(TSqlDbFactory.createParam(3, aPaymentForm.getFieldBooleanValue("IsChangeAllowed") ? 1 : 0));
			lSqlParams.add(TSqlDbFactory.createParam(4,aPaymentForm.getFieldIntegerValue("Type")));

			if(aPaymentForm.hasField("ExternalId"))
				lSqlParams.add(TSqlDbFactory.createParam(5,aPaymentForm.getFieldStringValue("ExternalId")));
			else
				lSqlParams.add(TSqlDbFactory.createParam(5,""));

			if (aOnlyCardPaymentService)			 
				lSqlParams.add(TSqlDbFactory.createParam(6,aPaymentForm.getFieldStringValue("PaymentServiceName")));

			return lSqlParams;
		} 
		catch (UdrException e) {
			throw e;
		}
	}

	/**
	 * Builds parameters for insertWithExtIdQuery and updateExtIdQuery. The counter keeps positions
	 * gap-free: on version 4 or later the card service is parameter 5 and PaymentFormExtId is 6;
	 * below 4, PaymentFormExtId is 5. The service name comes from the struct when present,
	 * otherwise from the locally stored value.
	 */
	private static ArrayList<ISqlDbStatementParam> addParamsDataExchange(UdrStruct aPaymentForm, TDbLibVersionControlBase.VersionOfDatabase aBazaVersion, String aPaymentServiceNameFromLocalDb ) 
		throws UdrException {

		ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();
		try {

			//Parametry filtrujace
			int lIsDeleted;
			if(aPaymentForm.hasField("IsDeleted"))
				lIsDeleted = (aPaymentForm.getFieldBooleanValue("IsDeleted").booleanValue() ? 0 : 1);
			else
				lIsDeleted = 1;						

			int lParam=1;
			lSqlParams.add(TSqlDbFactory.createParam(lParam++, lIsDeleted));
			lSqlParams.add(TSqlDbFactory.createParam(lParam++,	aPaymentForm.getFieldStringValue("Name")));
			lSqlParams.add(TSqlDbFactory.createParam(lParam++, aPaymentForm.getFieldBooleanValue("IsChangeAllowed") ? 1 : 0));
			lSqlParams.add(TSqlDbFactory.createParam(lParam++,aPaymentForm.getFieldIntegerValue("Type")));

			if (aPaymentForm.hasField("PaymentServiceName")&&aBazaVersion.getNumberVersion()>=4)			 
				lSqlParams.add(TSqlDbFactory.createParam(lParam++,aPaymentForm.getFieldStringValue("PaymentServiceName")));
			else
				//usługa pobrana z lokalnej bazy
				if (aBazaVersion.getNumberVersion()>=4)
					lSqlParams.add(TSqlDbFactory.createParam(lParam++, aPaymentServiceNameFromLocalDb));
			lSqlParams.add(TSqlDbFactory.createParam(lParam++,aPaymentForm.getFieldStringValue("PaymentFormExtId")));
			return lSqlParams;
		} 
		catch (UdrException e) {
			throw e;
		} 
	}
	
	/**
	 * Chooses between insert and update from whether PaymentFormId is null, then picks the SQL by
	 * write mode. The card service column is written only when the database version is at least 4
	 * and the struct holds a non-null PaymentServiceName. UdrException and ESqlDbException are
	 * both rewrapped with the method name.
	 */
	public static UdrStruct paymentFormWrite(IUdrIdFactory aIdFactory, UdrStruct aPaymentForm, ISqlDbResource aDbResource, 
			String aComment, TDbLib.WriteMode aWriteMode, boolean aForceIdentityInsert, boolean aReleaseDbResources, TDbLibVersionControlBase.VersionOfDatabase aBazaVersion) throws ESqlDbException {

		ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();		 
		try {
			//zapisanie tylko jesli mamy usługę 
			boolean lOnlyCardPaymentService = false;
			//przypisuje to co w aplikacji
			if(aBazaVersion.getNumberVersion() >= 4 
					&& aPaymentForm.hasField("PaymentServiceName")
						&& aPaymentForm.getFieldStringValue("PaymentServiceName")!=null)
				lOnlyCardPaymentService = true;
			else 
				//nie bierze z bazy danych
				lOnlyCardPaymentService = false;
				 

			// A null id means a new row whose id the database assigns; any other id is treated as
			// a known row.
			UdrIdentifier lPaymentFormId = aPaymentForm.getFieldIdentifierValue("PaymentFormId");			
						
			// If no branch below writes, for example a null id in REGENERATEDATABASE mode, this -1
			// is what gets turned into the returned PaymentFormId.
			int lPaymentFormIdInt=-1; 
			if(lPaymentFormId.isNull()){
				//dodawanie nowej formy platnosci - nie znamy id

				lSqlParams = addParams(aPaymentForm, lOnlyCardPaymentService);
				if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION || 
						aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK){
					// Creation goes into the placeholder after the addParams values: 6 without the
					// card service, 7 with it.
					lSqlParams.add(TSqlDbFactory.createParam(lOnlyCardPaymentService ? 7 : 6, aPaymentForm.getFieldDateValue("Creation")));
					lPaymentFormIdInt = TSqlDbFactory.write(aDbResource, insertWithDateQuery(lOnlyCardPaymentService), lSqlParams,  aComment, aReleaseDbResources);
				}

				if (aWriteMode == TDbLib.WriteMode.NORMAL) {
					lPaymentFormIdInt = TSqlDbFactory.write(aDbResource, insertNowDateQuery(lOnlyCardPaymentService), lSqlParams,  aComment, aReleaseDbResources);
				}

				//zapisanie identyfikatora do udr struct
				TBasicUdrStruct lTmp = new TBasicUdrStruct();
				lTmp.addIdentifierValue("PaymentFormId", aIdFactory.createFromInt(lPaymentFormIdInt));
				// The struct is merged with one holding the new id, built from the value write
				// returned, and that merged struct is returned.
				aPaymentForm = UdrFactory.combineUdrStruct(aPaymentForm, lTmp);
				return aPaymentForm;
			}
			else{

				// Inserts with the caller's id instead of updating; LastUpdate is set to
				// getDate(), so only Creation and the id are appended, at 6/7 or 7/8.
				if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION ) { 
					lSqlParams = addParams(aPaymentForm, lOnlyCardPaymentService);
					
					lSqlParams.add(TSqlDbFactory.createParam(lOnlyCardPaymentService ? 7 : 6, aPaymentForm.getFieldDateValue("Creation")));
					lSqlParams.add(TSqlDbFactory.createParam(lOnlyCardPaymentService ? 8 : 7, aIdFactory.getIntFromId(aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					String lQuery;
					if (aForceIdentityInsert) {
						// Prepending SET IDENTITY_INSERT lets the explicit PaymentFormId go into
						// the identity column in the same batch.
						lQuery = " SET IDENTITY_INSERT paymentform ON; " + insertWithIdAndDateQuery(false, lOnlyCardPaymentService);
					} else {
						lQuery = insertWithIdAndDateQuery(false, lOnlyCardPaymentService);
					}
					lPaymentFormIdInt = TSqlDbFactory.write(aDbResource, lQuery, lSqlParams,  "", aReleaseDbResources);
					TBasicUdrStruct lTmp = new TBasicUdrStruct();
					lTmp.addIdentifierValue("PaymentFormId", aIdFactory.createFromInt(lPaymentFormIdInt));
					aPaymentForm = UdrFactory.combineUdrStruct(aPaymentForm, lTmp);
				}

				// Both modes first probe for the row, then insert it with its id if absent or
				// update it if present.
				if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE ) {					

					boolean lHasPaymentForm = true;
					try {
						// kontrola czy istnieje definicja formy platnosci o takim id
						UdrStruct lPaymentFormUdrStruct = TSqlDbFactory.readStructWithRowConv(aDbResource, getIsPaymentForm() ,
								TSqlDbFactory.createOneIntIdParamList(aPaymentForm.getFieldIdentifierValue("PaymentFormId"), aIdFactory), new TLastUpdateConverter(), "", false);
						if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)
						{
							// Only REGENERATEDATABASE compares timestamps. If the stored
							// LastUpdate is strictly later than the incoming one, the struct is
							// returned unchanged and nothing is written.
							boolean lLastUpdateNewerInDatabase = lPaymentFormUdrStruct.getFieldDateValue("LastUpdate").after(aPaymentForm.getFieldDateValue("LastUpdate"));					
							if ( lLastUpdateNewerInDatabase )
								//w bazie jest nowsza wersja nie zapisuj zmian
								return aPaymentForm;
						}
					} catch ( ESqlDbException e) {
						lHasPaymentForm = false;
					}					
					
					// In REGENERATEDATABASE the incoming LastUpdate is kept. In
					// SYNCHRONIZATION_WITH_CHECK it is replaced by server time.
					boolean lOnlyUpdate = false;
					if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {
						lOnlyUpdate = true;
					}	

					lSqlParams = addParams(aPaymentForm, lOnlyCardPaymentService);

					// Example: with the card service, addParams fills 1..6, so Creation is 7.
					// LastUpdate (if kept) is 8 and the id is 9; otherwise the id is 8.
					int lParam=lOnlyCardPaymentService ? 7 : 6;
					lSqlParams.add(TSqlDbFactory.createParam(lParam, aPaymentForm.getFieldDateValue("Creation")));

					if (lOnlyUpdate) {
						lSqlParams.add(TSqlDbFactory.createParam(lParam + 1, aPaymentForm.getFieldDateValue("LastUpdate")));
						lSqlParams.add(TSqlDbFactory.createParam(lParam + 2, aIdFactory.getIntFromId(aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					}
					else {
						lSqlParams.add(TSqlDbFactory.createParam(lParam + 1, aIdFactory.getIntFromId(aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));

					}
					if (!lHasPaymentForm) {
						String lQuery;
						if (aForceIdentityInsert) {
							lQuery = " SET IDENTITY_INSERT paymentform ON; " + insertWithIdAndDateQuery(lOnlyUpdate, lOnlyCardPaymentService);
						} else {
							lQuery = insertWithIdAndDateQuery(lOnlyUpdate, lOnlyCardPaymentService);
						}

						TSqlDbFactory.write(aDbResource, lQuery, lSqlParams,  "", aReleaseDbResources);
					}
					else {

						String lQuery;
						if (aForceIdentityInsert) {
							// The IDENTITY_INSERT prefix is also added before an UPDATE when
							// aForceIdentityInsert is set.
							lQuery = " SET IDENTITY_INSERT paymentform ON; " + updateWithDateQuery(lOnlyUpdate, lOnlyCardPaymentService);
						} else {
							lQuery = updateWithDateQuery(lOnlyUpdate, lOnlyCardPaymentService);
						}
						TSqlDbFactory.write(aDbResource, lQuery, lSqlParams,  "", aReleaseDbResources);

					}
				}											

				// Plain update by id, LastUpdate stamped with server time and Creation left as
				// stored.
				if (aWriteMode == TDbLib.WriteMode.NORMAL) {
					lSqlParams = addParams(aPaymentForm, lOnlyCardPaymentService);
					lSqlParams.add(TSqlDbFactory.createParam((lOnlyCardPaymentService ? 7 : 6), aIdFactory.getIntFromId(aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					TSqlDbFactory.write(aDbResource, updateNowDateQuery(lOnlyCardPaymentService), lSqlParams,  "", aReleaseDbResources);
				}

				return aPaymentForm;

			}
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite " +e.getMessage(),e);
		}
	}

	/**
	 * Returns rows whose LastUpdate is at or after the given time, in LastUpdate order, optionally
	 * only active ones. The reader is told not to release, and the finally block releases only
	 * when asked.
	 */
	public static UdrClosableIterator paymentFormRateReadListForBufferSinceLastUpdate(IUdrIdFactory aIdFactory, ISqlDbResource aDbResource, boolean aActivePaymentForm,
			IDateTime aLastUpdateDateTime, boolean aReleaseDbResources) throws ESqlDbException {

		try{
			return TSqlDbFactory.readIteratorWithRowConv(
					aDbResource,
					getSelectForReadingPaymentFormSinceLastUpdate(aActivePaymentForm),
					getSelectSinceLastUpdateParam(aLastUpdateDateTime),
					new TPaymentFormUdrRowConverter(aIdFactory),
					false);
		}
		catch (ESqlDbException e){
			// Rewraps with the same message and the original as cause.
			throw new ESqlDbException(e.getMessage(),	e);
		} 
		finally {
			if (aReleaseDbResources) {
				aDbResource.release();
			}
		}	  	
	} 
	
	/**
	 * Example: with aOnlyActivePaymentForm true the text ends "WHERE PaymentForm.LASTUPDATE>=? AND
	 * PaymentForm.IsActive=1 ORDER BY PaymentForm.LASTUPDATE".
	 */
	private static String getSelectForReadingPaymentFormSinceLastUpdate(boolean aOnlyActivePaymentForm){

		String lSelect = selectQuery();

		lSelect += " WHERE PaymentForm.LASTUPDATE>=?";

		if (aOnlyActivePaymentForm) {
			lSelect += " AND PaymentForm.IsActive=1";
		}		
		lSelect += " ORDER BY PaymentForm.LASTUPDATE";

		return lSelect;
	} 

	/**
	 * Single parameter at position 1 for the LASTUPDATE>=? filter.
	 */
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime aLastUpdateDateTime) {

		ArrayList<ISqlDbStatementParam> lArParan = new ArrayList<ISqlDbStatementParam>();

		lArParan.add(TSqlDbFactory.createParam(1, aLastUpdateDateTime));

		return lArParan;
	} 
	
	/*
	 * Select zwracający ilość form płatności po podanej w parametrze dacie LASTUPDATE
	 */
	private static String getCountSelectSindLastUpdate() {

		// Counts both active and inactive rows; the alias Ile is what the int converter reads.
		return "Select Count(*) as Ile From PaymentForm Where LastUpdate>=?";
	}
	  	 
	/*
	 * Metoda do pobrania ilości form płatności od zadanej daty LASTUPDATE
	 */	
	public static int paymentFormCountSinceLastUpdate(ISqlDbResource aDbResource, IDateTime aLastUpdateDateTime) throws ESqlDbException {

		// Read before the try, so the controller description is available to both error messages.
		String lDbContrDescr = aDbResource.getDbControllerDescription();		 

		try {

			UdrStruct lUdrCount = 
				TSqlDbFactory.readStructWithRowConv(
						aDbResource,
						getCountSelectSindLastUpdate(),
						TSqlDbFactory.createOneDateTimeParamList(aLastUpdateDateTime),
						TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), 
						"", true);

			// The converter maps column Ile into the struct field Count.
			return 	lUdrCount.getFieldIntegerValue("Count"); 	

		} catch (UdrException e) {
			// Both exception kinds end in the same message and the cause is not attached.
			throw new ESqlDbException("[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]" + lDbContrDescr + 
			"Wystąpił błąd przy odczycie ilości form platności w bazie");
		} catch (ESqlDbException e) {
			throw new ESqlDbException("[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]" + lDbContrDescr + 
			"Wystąpił błąd przy odczycie ilości form platności w bazie");
		}		
	} 

	// Data Exchange sekcja 
	
	private static String insertWithExtIdQuery(TDbLibVersionControlBase.VersionOfDatabase lVersionOfDatabase) {

		// Always emits six placeholders followed by getdate() for both dates; on version 4 or
		// later the sixth value is ExternalId after CardPaymentService.
		String lRes = "INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,";
		if (lVersionOfDatabase.getNumberVersion() >= 4){
			lRes = lRes + "CardPaymentService,";
		}
		lRes = lRes + "ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,?,?,getdate(),getdate())";
		return lRes;
 
	}
	
	/**
	 * Matches only active rows with the given ExternalId; the card service assignment is present
	 * only on version 4 or later, and server time is stamped into LastUpdate.
	 */
	private static String updateExtIdQuery(TDbLibVersionControlBase.VersionOfDatabase lVersionOfDatabase){
		
		String lRes = "UPDATE PaymentForm SET  IsActive=?,Name=?,IsChangeAllowed=?,Type=? ,";
		if (lVersionOfDatabase.getNumberVersion() >= 4){
					lRes = lRes + " CardPaymentService = ?,";
		}
		lRes = lRes + " LastUpdate=getdate() WHERE ExternalId=? and IsActive=1 ";
		return lRes;
	}

	
	/**
	 * Matches only active rows for the given external id.
	 */
	private static String getIsPaymentFormExtId(){
		
		return "Select 1 from PaymentForm  WHERE ExternalId=? and IsActive=1 ";
	}
	
	/**
	 * Deactivates every row with the given external id, active or not, and refreshes LastUpdate.
	 */
	private static String deleteExtQuery(){
		
		return "UPDATE PaymentForm SET  IsActive=0, LastUpdate = GETDATE() WHERE ExternalId=?";
	}
	
	private static String deleteAllWithExtIdQuery(){
		
		// There is no WHERE clause, so every payment form is marked inactive with a new
		// LastUpdate.
		return "UPDATE PaymentForm SET  IsActive=0, LastUpdate = GETDATE() ";
	}

	/**
	 * Runs inside its own transaction. It finds the row by external id. Failing that, it adopts an
	 * active form with the same type and case-insensitive name by writing the external id onto it.
	 * It then updates by external id or inserts a new row, and commits. Any exception rolls back
	 * and is rethrown wrapped as ESqlDbException; the resource is released only on request.
	 */
	public static void dataExchangePaymentFormWrite(UdrStruct aPaymentForm, TDbLibVersionControlBase.VersionOfDatabase aBazaVersion, ISqlDbResource aDbResource, String aComment, boolean aReleaseDbResources) throws ESqlDbException {
		try {

			String lExternalId = aPaymentForm.getFieldStringValue("PaymentFormExtId");
			locStartTransaction(aDbResource);
			
			Pos72PaymentForm lPaymentFormOld = null;
			boolean lIsPaymentForm = false;
			
			// A non-null result means an active row already holds this external id, so the later
			// write is an update.
			lPaymentFormOld = Pos72PaymentForm.wczytajWgExternalId(aDbResource, lExternalId, false);
			if (null != lPaymentFormOld) {
 
				// aktualizowanie wpisu o danym external ID
				lIsPaymentForm = true;
			}
 
			else {

				// Uses the static factory, so setIdFactory must have been called or the id
				// conversion below fails.
				IUdrIdFactory lIdFactory = getIdFactory();

				// jeśli taka definicja nie istnieje to wstaw ją (uzupełnij external id)
				// jeśli istnieje to zaktualizuj rekord
				UdrIdentifier lPaymetId = dataExchangePaymentFormExist(aPaymentForm.getFieldIntegerValue("type"),
						aPaymentForm.getFieldStringValue("name"), aDbResource, lIdFactory, false);

				if (lPaymetId != null) {
					//uzupełniamy external id
					lIsPaymentForm = true;

					String lQuery = "UPDATE PaymentForm SET  ExternalId=? WHERE PaymentFormId=?";

					ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();
					lSqlParams.add(TSqlDbFactory.createParam(1, lExternalId));
					lSqlParams.add(TSqlDbFactory.createParam(2, lIdFactory.getIntFromId(lPaymetId)));
					TSqlDbFactory.write(aDbResource, lQuery, lSqlParams, "", false);
					// Re-read so the card service of the adopted row can feed the parameters
					// below.
					lPaymentFormOld = Pos72PaymentForm.wczytajWgExternalId(aDbResource, lExternalId, false);

				}
			}

			ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();
			//pobierz usługę z lokalnej bazy
			String lPaymentSercieName = "";
			if(lPaymentFormOld !=null ){
				lPaymentSercieName = lPaymentFormOld.getCardPaymentService();
			}
			lSqlParams = addParamsDataExchange(aPaymentForm, aBazaVersion, lPaymentSercieName);
			
			if (!lIsPaymentForm)
				TSqlDbFactory.write(aDbResource, insertWithExtIdQuery(aBazaVersion), lSqlParams,  "", false);
			else
				TSqlDbFactory.write(aDbResource, updateExtIdQuery(aBazaVersion), lSqlParams,  "", false);

			// Errors during commit are thrown, so they are rolled back and reported below.
			locCommitTransaction(aDbResource);
		} catch (SqlDbNoneTransactionException e) {
			// The rollback swallows its own errors, so the exception thrown here always carries
			// the original failure.
			locRollbackTransaction(aDbResource);
			throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ",e);
		} catch (Exception e) {
			locRollbackTransaction(aDbResource);
			throw new ESqlDbException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ",e);
		} finally {
			if (aReleaseDbResources) {
				aDbResource.release();
			}
		}
	}

	/**
	 * Soft delete by external id; the caught error is rewrapped with the external id in its
	 * message.
	 */
	public static void dataExchangePaymentFormDelete(String aPaymentFormExtId, ISqlDbResource aDbResource, boolean aReleaseDbResources) throws ESqlDbException {

		ArrayList<ISqlDbStatementParam> lSqlParams = new ArrayList<ISqlDbStatementParam>();
		lSqlParams.add(TSqlDbFactory.createParam(1,aPaymentFormExtId));

		try {
			TSqlDbFactory.write(aDbResource, deleteExtQuery(), lSqlParams,   "", aReleaseDbResources);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("DataExchange - Błąd przy kasowaniu formy płatnosci o extid =  " + aPaymentFormExtId + "  " + e.getMessage(),	e);		
		}
	}
	
	public static void dataExchangePaymentFormDeleteAll(ISqlDbResource aDbResource, boolean aReleaseDbResources) throws ESqlDbException {

		try {
			// No parameters are bound because the statement has no WHERE clause.
			TSqlDbFactory.write(aDbResource, deleteAllWithExtIdQuery(), TSqlDbFactory.createEmptyParamList(),   "", aReleaseDbResources);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("DataExchange - Błąd przy kasowaniu wszystkich form płatności " + e.getMessage(),	e);				
		}
	}
	
	/**
	 * Returns the id from the reader's result for this Type, converted by TPaymentIdRovConverter,
	 * which needs the static id factory.
	 */
	public static UdrIdentifier readPaymentFormByType(int aFormPaymentType, ISqlDbResource aDbResource, boolean aReleaseDbResources)
	throws ESqlDbException, UdrException {

		String lSelect = "SELECT PaymentFormId FROM  PaymentForm WHERE Type = ?";

		ArrayList<ISqlDbStatementParam> lArParan = new ArrayList<ISqlDbStatementParam>();
		lArParan.add(TSqlDbFactory.createParam(1, aFormPaymentType));

		UdrStruct lUdrStruct = TSqlDbFactory
		.readStructWithRowConv(aDbResource, lSelect, lArParan,
				new TPaymentIdRovConverter(), "", aReleaseDbResources);

		return lUdrStruct.getFieldIdentifierValue("PaymentFormId");
	}
	
	/**
	 * Scans every row in memory and returns the id of the first one whose name matches
	 * case-insensitively, whose type equals aIntTypeForm and which is not deleted (IsActive=1). It
	 * returns null when none matches.
	 */
	public static UdrIdentifier dataExchangePaymentFormExist(int aIntTypeForm, String aPaymentFormName, ISqlDbResource aDbResource, IUdrIdFactory aFactory, boolean aReleaseDbResources) throws ESqlDbException {

		try{  
			// Passes false so the resource stays usable; release is decided by the finally block
			// below.
			UdrClosableIterator lIPaymentFormRateStructList = paymentFormReadListForBuffer(aFactory, aDbResource,false);
			UdrIdentifier lPaymentId = null;
			while (lIPaymentFormRateStructList.next()) {
				UdrStruct lPaymentForm = lIPaymentFormRateStructList.getCurrentValue();
				
				if ((aPaymentFormName.compareToIgnoreCase(lPaymentForm.getFieldStringValue("name")) == 0 && 
						( aIntTypeForm == lPaymentForm.getFieldIntegerValue("type").intValue()) && !lPaymentForm.getFieldBooleanValue("IsDeleted"))){
					lPaymentId = lPaymentForm.getFieldIdentifierValue("PaymentFormId");
					break;
				} 
			}
			lIPaymentFormRateStructList.close();
			return lPaymentId;					 
		}
		catch (UdrException e){
			throw new ESqlDbException("DataExchange odczyt wszystkich form płatności", e);			
		}
		catch (ESqlDbException e){
			throw new ESqlDbException("DataExchange odczyt wszystkich form płatności", e);
		} 
		finally {
			if (aReleaseDbResources) {
				aDbResource.release();
			}
		}
	}
	
	//transakcje
	private static void locStartTransaction(ISqlDbResource aDbResource) throws SqlDbNoneTransactionException {
		// An out-of-resources failure is turned into SqlDbNoneTransactionException, which
		// dataExchangePaymentFormWrite catches and handles with a rollback.
		try {
			aDbResource.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(),e);
		}
	}

	/**
	 * Checked failures become RuntimeException, so the caller's catch of Exception still rolls
	 * back.
	 */
	private static void locCommitTransaction(ISqlDbResource aDbResource) {
		try {
			aDbResource.commitTransaction();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Failures are printed and not rethrown, so a rollback error never replaces the error that
	 * caused it.
	 */
	private static void locRollbackTransaction(ISqlDbResource aDbResource) {
		try {
			aDbResource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Produces a one-field struct holding only LastUpdate, used to compare timestamps in
	 * paymentFormWrite.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter {

		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
			UdrColumnMap lUdrColumnMap = UdrFactory.createColumnMap();

			lUdrColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));

			return lUdrColumnMap;
		}

		public Object[] convertRow(UdrColumnMap aDbColumnMap, Object[] aDbData) throws UdrException {
			Object[] lResult = new Object[1];
			lResult[0] = (java.sql.Date)aDbData[aDbColumnMap.get("LastUpdate").getColumnNumber()];
			return lResult;
		}
	}
	
	/**
	 * Builds the id with the static factory from getIdFactory, not with one passed in.
	 */
	private static class TPaymentIdRovConverter implements UdrRowConverter {

		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
			UdrColumnMap lUdrColumnMap = UdrFactory.createColumnMap();

			lUdrColumnMap.put("PaymentFormId",  TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));

			return lUdrColumnMap;
		}
 
		public Object[] convertRow(UdrColumnMap aDbColumnMap, Object[] aDbData) throws UdrException {
			Object[] lResult = new Object[1];
			lResult[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aDbData[aDbColumnMap.get("PaymentFormId").getColumnNumber()]));
			return lResult;
		}
	}


	/**
	 * Maps a PaymentForm row to ten struct fields in a fixed order. It reads source columns by
	 * name from the database column map and fills defaults for nulls: Name and ExternalId become
	 * "", Type becomes -1, and the card service becomes "".
	 */
	private static class TPaymentFormUdrRowConverter implements UdrRowConverter {
		private IUdrIdFactory locIdFactory=null;

		TPaymentFormUdrRowConverter(IUdrIdFactory aIdFactory) {
			locIdFactory = aIdFactory;
		}

		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
			UdrColumnMap lUdrColumnMap = UdrFactory.createColumnMap();

			lUdrColumnMap.put("PaymentFormId",  TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			lUdrColumnMap.put("IsDeleted",  	TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			lUdrColumnMap.put("IsReadOnly", 	TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			lUdrColumnMap.put("Name",       	TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			lUdrColumnMap.put("IsChangeAllowed",TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
			lUdrColumnMap.put("Type",  			TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.INTEGER));

			lUdrColumnMap.put("Creation",  		TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
			lUdrColumnMap.put("LastUpdate",  	TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));

			lUdrColumnMap.put("ExternalId", 	TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
			lUdrColumnMap.put("PaymentServiceName",  	TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.STRING));
	  
			return lUdrColumnMap;
		}
  
		public Object[] convertRow(UdrColumnMap aDbColumnMap, Object[] aDbData) throws UdrException {
			Object[] lResult = new Object[10]; 
			
			lResult[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aDbData[aDbColumnMap.get("PaymentFormId").getColumnNumber()]));
			// IsDeleted is the inverse of IsActive: a stored 1 gives false, any other value gives
			// true.
			lResult[1] = ((Integer)aDbData[aDbColumnMap.get("IsActive").getColumnNumber()]==1)?new Boolean(false):new Boolean(true);
			// IsReadOnly is never read from the database and is always false.
			lResult[2] = new Boolean( false );
			lResult[3] = (aDbData[aDbColumnMap.get("Name").getColumnNumber()]!=null)?aDbData[aDbColumnMap.get("Name").getColumnNumber()].toString():"";

			lResult[4] = (((Integer)aDbData[aDbColumnMap.get("IsChangeAllowed").getColumnNumber()]) == 0) ? new Boolean(false) : new Boolean(true);
			
			lResult[5] = (aDbData[aDbColumnMap.get("Type").getColumnNumber()]!=null)?((Integer)aDbData[aDbColumnMap.get("Type").getColumnNumber()]).intValue():-1;

			// The dates are looked up under upper-case keys CREATION and LASTUPDATE, unlike the
			// mixed-case keys used for the other columns.
			lResult[6] = (java.sql.Date)aDbData[aDbColumnMap.get("CREATION").getColumnNumber()];
			lResult[7] = (java.sql.Date)aDbData[aDbColumnMap.get("LASTUPDATE").getColumnNumber()];

			lResult[8] = aDbData[aDbColumnMap.get("ExternalId").getColumnNumber()]==null? "" : (String)aDbData[aDbColumnMap.get("ExternalId").getColumnNumber()];
			
			// The CardPaymentService column is optional in the result, and without it
			// PaymentServiceName is set to "".
			if (aDbColumnMap.containsKey("CardPaymentService"))
			{
				if ( aDbData[aDbColumnMap.get("CardPaymentService").getColumnNumber()]!=null ) 
					lResult[9] = (String)aDbData[aDbColumnMap.get("CardPaymentService").getColumnNumber()]; 
				else
					 lResult[9] = new String("");
			}
			else 
				 lResult[9] = new String("");
			return lResult;
		}
	}

		
}
