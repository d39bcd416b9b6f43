/*
 * Reads and writes barcode format rows of the BarcodeFormat table through TSqlDbFactory, building
 * SQL text from small private string builders and positional parameter lists. addParams fills
 * parameters 1 to 8, which are shared by the inserts and updates. Each public method then appends
 * the date, key or external-id parameters whose positions must match the placeholders of the query
 * it pairs with. Rows come back as UdrStruct values shaped by TBarcodeFormatUdrRowConverter, or by
 * TLastUpdateConverter for the timestamp check done before synchronizing. Many methods release the
 * ISqlDbResource in finally only when closeOnExit is set, while some release it unconditionally.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * 
 *         Obsluga formatu kodow kreskowych w bazie danych. 
 */
public class TDbLibBarcodeFormat {
	
    /**
     * Column list shared by the plain read paths; the trailing space after the table name lets
     * callers append a WHERE clause without a separator, as readAllQuery does.
     */
    private static String selectQuery()
    {
        String q ="";
        q += "SELECT BarcodeFormatId,Name,Prefix,NumberLength," +
        "PluGroupIdentifier,PriceVerifier,WeighedInterpretation,WeighedPrecision,Creation,LastUpdate ";
        q += "FROM BarcodeFormat ";
        return q;
    }
        
    private static String readQuery()
    {
        return selectQuery() + " WHERE BarcodeFormatId=?";
    }
    
    /**
     * Returns only rows with isActive equal to 1, so rows written with IsDeleted true by
     * addParams, or deactivated by dataExchangeBarcodeFormatDeleteAll, are left out.
     */
    private static String readAllQuery()
    {
        return selectQuery() + "WHERE isActive = 1";
    }
    
    /**
     * Leaves the VALUES list open after eight placeholders, matching the eight parameters from
     * addParams; the two wrappers below close it with the Creation and LastUpdate values.
     */
    private static String insertQuery()
    {
        String q ="";
        q += "INSERT INTO BarcodeFormat(Name,Prefix,NumberLength," +
        "PluGroupIdentifier,PriceVerifier,WeighedInterpretation,WeighedPrecision,isActive,Creation,LastUpdate) ";
        q += "VALUES(?,?,?,?,?,?,?,?";
        return q;
    }
    
    /**
     * Both timestamps come from the server clock, so this insert needs only parameters 1 to 8.
     */
    private static String insertQueryNowDate()
    {
        return insertQuery() + ",getdate(),getdate())";
    }
    /**
     * Creation is parameter 9 supplied by the caller, while LastUpdate is stamped by the server.
     */
    private static String insertQueryWithDate()
    {
        return insertQuery() + ",?,getDate())";
    }
    
    /**
     * Same open-ended insert but with nine placeholders, the ninth being Creation, and with
     * BarcodeFormatId as the last column so the caller can write an explicit key.
     */
    private static String insertWithBarcodeFormatIdQuery()
    {
        String q ="";
        q += "INSERT INTO BarcodeFormat(Name,Prefix,NumberLength," +
        "PluGroupIdentifier,PriceVerifier,WeighedInterpretation,WeighedPrecision,isActive,Creation,LastUpdate,BarcodeFormatId) ";
        q += "VALUES(?,?,?,?,?,?,?,?,?";
        return q;
    }
    
    /**
     * With true, LastUpdate becomes parameter 10 and BarcodeFormatId parameter 11; with false,
     * LastUpdate is server time and BarcodeFormatId is parameter 10. Callers must append their
     * parameters in that same order.
     */
    private static String insertWithBarcodeFormatIdWithDateQuery(boolean withDateUpdate){
    	if(withDateUpdate)
    		return insertWithBarcodeFormatIdQuery() + ",?,?)";
    	else
    		return insertWithBarcodeFormatIdQuery() + ",getDate(),?)";
    }
    
    /**
     * Sets the eight columns covered by addParams and has no WHERE clause; each caller appends a
     * timestamp clause and the key condition.
     */
    private static String updateQuery()
    {
        String q ="";
        q += "UPDATE BarcodeFormat SET ";
        q += " Name=?,Prefix=?,NumberLength=?," +
        "PluGroupIdentifier=?,PriceVerifier=?,WeighedInterpretation=?,WeighedPrecision=? ,isActive = ? ";
        return q;
    }
    
    /**
     * ExternalId is parameter 1 and the key is parameter 2.
     */
    private static String updateExtIdQuery()
    {
        String q ="";
        q += "UPDATE BarcodeFormat SET ";
        q += "ExternalId=? ";
        q += "WHERE BarcodeFormatId=? ";
        return q;
    }
    
    /**
     * The key becomes parameter 9, right after the eight addParams values; LastUpdate is server
     * time and Creation is left untouched.
     */
    private static String updateQueryWithLastUpdate()
    {
        String q ="";
        q += updateQuery();
        q += ",LastUpdate=getdate() ";
        q += " WHERE BarcodeFormatId=?";
        return q;
    }
    
    /**
     * Creation is always parameter 9. With lastUpdateAsParam the caller supplies LastUpdate as
     * parameter 10 and the key as 11; otherwise LastUpdate is server time and the key is parameter
     * 10.
     */
    private static String updateQueryWithCreationAndLastUpdate(boolean lastUpdateAsParam){
    	if(lastUpdateAsParam){
	    	String q ="";
	        q += updateQuery();
	        q += ",Creation=?,LastUpdate=? ";
	        q += "WHERE BarcodeFormatId=?";
	        return q;
    	}
    	else
    	{
    		String q ="";
	        q += updateQuery();
	        q += ",Creation=?,LastUpdate=getDate() ";
	        q += "WHERE BarcodeFormatId=?";
	        return q;
    	}
    }
    
    /**
     * Removes the row physically, unlike dataExchangeBarcodeFormatDeleteAll, which only clears
     * IsActive.
     */
    private static String delete(){
    	return "DELETE FROM BarcodeFormat WHERE BarcodeFormatId= ?";
    }
    
    /**
     * Reads the stored LastUpdate for one key; barcodeFormatWrite uses it both as an existence
     * test and to compare timestamps.
     */
    private static String getIsBarcodeFormat(){
    	return "Select LastUpdate  FROM BarcodeFormat WHERE BarcodeFormatId= ?";
    }
    
	/**
	 * Builds parameters 1 to 8 in the column order of every insert and update text in this class.
	 * PriceVerifier is sent as 1 or 0, and isActive is the inverse of the IsDeleted field. A
	 * struct with IsDeleted true is therefore stored with isActive 0 and later skipped by
	 * readAllQuery.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct data) throws UdrException
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			
		try{
			paramList.add(TSqlDbFactory.createParam(1,data.getFieldStringValue("Name")));
			paramList.add(TSqlDbFactory.createParam(2,data.getFieldStringValue("Prefix")));
			paramList.add(TSqlDbFactory.createParam(3,data.getFieldIntegerValue("NumberLength")));
			paramList.add(TSqlDbFactory.createParam(4,data.getFieldIntegerValue("PluGroupIdentifier")));
			paramList.add(TSqlDbFactory.createParam(5,data.getFieldBooleanValue("PriceVerifier")? 1: 0));
			paramList.add(TSqlDbFactory.createParam(6,data.getFieldIntegerValue("WeighedInterpretation")));
			paramList.add(TSqlDbFactory.createParam(7,data.getFieldIntegerValue("WeighedPrecision")));
			if(data.getFieldBooleanValue("IsDeleted"))
				paramList.add(TSqlDbFactory.createParam(8,new Integer(0)));
			else
				paramList.add(TSqlDbFactory.createParam(8,new Integer(1)));
			
		} catch (UdrException e){
			throw e;
		}
		return paramList;
	}
    
	/**
	 *
	 * Funkcja kasująca wskazany format kodu kreskowego.
	 * @param BarcodeFormatId
	 * @return UdrStruct
	 */
	public static UdrStruct barcodeFormatDeleteById(UdrIdentifier BarcodeFormatId, ISqlDbResource dbResource, boolean closeOnExit) throws EDbControllerException, EDbNoneTransactionException
    {
		// Deletes through the shared one-integer-id parameter list. When no exception is raised,
		// it returns a fresh struct holding only the key and IsDeleted true, not the deleted row's
		// data. closeOnExit is passed to the write and also decides the release in finally.
		try
		{
			TSqlDbFactory.write(dbResource,delete(),TSqlDbFactory.createOneIntIdParamList(BarcodeFormatId,JCentralDbControllerFactory.getUdrIdFactory()),"",closeOnExit);
        } catch (ESqlDbException e)
		{
			throw new EDbControllerException(e.getMessage(),e);
        } finally{
			if(closeOnExit)
	        	dbResource.release();
        }
		
		TBasicUdrStruct retStruct = new TBasicUdrStruct();
		retStruct.addIdentifierValue("BarcodeFormatId",BarcodeFormatId);
		retStruct.addBooleanValue("IsDeleted",true);
		
		return retStruct;
	}
	
	/*
	 * Funkcja odczytująca format kodu kreskowego.
	 * @param BarcodeFormatId
	 * @return UdrStruct
	 */
	public static UdrStruct barcodeFormatReadById(UdrIdentifier BarcodeFormatId, ISqlDbResource dbResource, boolean closeOnExit) throws EDbControllerException
    {

		// Returns the single row for the key, mapped by the converter without the external-id
		// column; SQL failures are rethrown as EDbControllerException with the original as cause.
		try
        {
				return(TSqlDbFactory.readStructWithRowConv(dbResource, readQuery(), TSqlDbFactory.createOneIntIdParamList(BarcodeFormatId,JCentralDbControllerFactory.getUdrIdFactory()),new TBarcodeFormatUdrRowConverter(false), "barcodeFormatReadById", closeOnExit));
        } catch (ESqlDbException e) {
        	throw new EDbControllerException(e.getMessage(), e);
        } finally{
			if(closeOnExit)
	        dbResource.release();
        }
    }
	
	/*
	 * Funkcja odczytu formatow kodu kreskowego do bufora
	 * @return lista
	 */
	@SuppressWarnings("unchecked")
	public static UdrClosableIterator barcodeFormatReadListForBuffer(ISqlDbResource dbResource) throws EDbControllerException
    {
		// No parameters are needed because readAllQuery has no placeholders; the resource is
		// released in finally whether or not the read succeeded.
		ArrayList paramList = new ArrayList();
		
		try
		{
			return(TSqlDbFactory.readIteratorWithRowConv(dbResource, readAllQuery(), paramList ,new TBarcodeFormatUdrRowConverter(false),true));
        } catch (ESqlDbException e)
		{
			throw new EDbControllerException(e.getMessage(),e);
        } finally{
        	dbResource.release();
        }
    }
	
	/**
	 * Inserts or updates one barcode format, choosing by whether BarcodeFormatId is null and by
	 * writeMode. With a null key, NORMAL and the three synchronization-style modes insert and
	 * merge the generated key into the returned struct. With a key present, NORMAL updates,
	 * SYNCHRONIZATION inserts with the explicit key, and the other two modes check for the row
	 * first. setIdentity prefixes explicit-key statements with SET IDENTITY_INSERT barcodeformat
	 * ON.
	 */
	@SuppressWarnings("unchecked")
	public static UdrStruct barcodeFormatWrite(UdrStruct barcodeFormat,ISqlDbResource dbResource,String procedureName, TDbLib.WriteMode writeMode,boolean setIdentity, boolean closeOnExit) throws EDbControllerException, EDbNoneTransactionException
    {
		// Holds the value returned by the insert, which is treated as the generated key; it stays
		// -1 if neither insert branch below runs.
		int BarcodeFormatIdTmp = -1;
	    ArrayList paramList = new ArrayList();
		try{
			UdrIdentifier BarcodeFormatId = barcodeFormat.getFieldIdentifierValue("BarcodeFormatId");
	        // Parameters 1 to 8 are built once here; the branches for an existing key rebuild
	        // their own lists with addParams.
	        paramList = addParams(barcodeFormat);
	        if (BarcodeFormatId.isNull())
	        {

            	try 
            	{
	        		// Synchronization-style inserts keep the Creation date from the source struct
	        		// as parameter 9, matching insertQueryWithDate.
	        		if(writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE){
		        	paramList.add(TSqlDbFactory.createParam(9,barcodeFormat.getFieldDateValue("Creation")));
					BarcodeFormatIdTmp = TSqlDbFactory.write(dbResource, insertQueryWithDate(), paramList, procedureName, closeOnExit);
	        		}
	        		// NORMAL mode stamps both dates on the server, so only parameters 1 to 8 are
	        		// sent.
	        		if(writeMode == TDbLib.WriteMode.NORMAL){
	        			BarcodeFormatIdTmp = TSqlDbFactory.write(dbResource, insertQueryNowDate(), paramList, procedureName, closeOnExit);
	        		}
			        
			        // The write's return value is wrapped by the id factory and merged over the
			        // input struct, so the caller sees the new key.
			        TBasicUdrStruct newIdittity = new TBasicUdrStruct();
			        newIdittity.addIdentifierValue("BarcodeFormatId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(BarcodeFormatIdTmp));
			        barcodeFormat = UdrFactory.combineUdrStruct(barcodeFormat, newIdittity);
			        paramList = null; // zwalniamy parametry
	            } catch (UdrException e) {
            		throw new EDbControllerException("B\u0142\u0105d w funkcji TSqlDbFactoryBarcodeFormat.BarcodeFormatWrite insert" +  
                            e.getMessage(), e);
                } catch (ESqlDbException e) {
                    throw new EDbControllerException(e.getMessage(), e);
                }
	        }
	        else
	        {
            	//Pobranie UDR Struct z danymi identity z bazy danych
	        	//Jak nie ma struct to insertujemy zostalo ono skasowane
	        	//jak jest to patrzymy dalej i decydujemy czy update czy nie
	    
	        	
	        	if(writeMode == TDbLib.WriteMode.SYNCHRONIZATION){
	        	// SYNCHRONIZATION inserts the row with its existing key and Creation without
	        	// checking whether the key is already present. Parameter 9 is Creation and
	        	// parameter 10 the key, matching insertWithBarcodeFormatIdWithDateQuery(false),
	        	// where LastUpdate is server time.
	        	ArrayList synchroParamList = addParams(barcodeFormat);
	        	synchroParamList.add(TSqlDbFactory.createParam(9,barcodeFormat.getFieldDateValue("Creation")));
	        	synchroParamList.add(TSqlDbFactory.createParam(10,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(barcodeFormat.getFieldIdentifierValue("BarcodeFormatId"))));
	            
	        	String querrysynchro = "";
	        	// IDENTITY_INSERT is a SQL Server setting that allows an explicit value in an
	        	// identity column; it is prepended to the same statement text so it runs in the
	        	// same batch as the insert.
	        	if(setIdentity)
					querrysynchro = " SET IDENTITY_INSERT barcodeformat ON; "+insertWithBarcodeFormatIdWithDateQuery(false);
				else
					querrysynchro = insertWithBarcodeFormatIdWithDateQuery(false);

		        TSqlDbFactory.write(dbResource, querrysynchro, synchroParamList ,"", closeOnExit);		        			        
		        

				}

	        	if(writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE)
				{
					// exist starts true and turns false only when the LastUpdate lookup throws
					// ESqlDbException, which is the signal treated here as a missing row.
					boolean exist = true;
					try {
						// The lookup passes false as its close flag, so the resource stays open
						// for the write that follows.
						UdrStruct struct = TSqlDbFactory.readStructWithRowConv(dbResource, getIsBarcodeFormat(), TSqlDbFactory.createOneIntIdParamList(barcodeFormat.getFieldIdentifierValue("BarcodeFormatId"), JCentralDbControllerFactory.getUdrIdFactory()), new TLastUpdateConverter(), "", false);

						// Only REGENERATEDATABASE compares timestamps. The check is strictly
						// later, so equal timestamps still fall through to the update below; an
						// early return here still passes through finally.
						if(writeMode == TDbLib.WriteMode.REGENERATEDATABASE){
							// rekord w bazie jest nowszy - pozostawiamy go bez zmian
							if(struct.getFieldDateValue("LastUpdate").after(barcodeFormat.getFieldDateValue("LastUpdate")))
								return barcodeFormat;
						}
					} catch(ESqlDbException sdbe){
						exist = false;
					}
					/* 
					 * WriteMode.REGENERATEDATABASE 
					 * -nie zeruje obecnie bazy kasując wszystkie 
					 * dane, działa jak WriteMode.SYNCHRONIZATION_WITH_CHECK,
					 * z tą różnicą, że uwzględnia ustawienia
					 * pól Creation i LastUpdate 
					 */
					//check na przypadek gdy struktura nie istnieje i gdy istnieje i jest do nadpisania albo nie do nadpisania

					boolean lastUpdateAsPar = false;
	        			// Parameter layout for REGENERATEDATABASE is 1 to 8 from addParams, 9
	        			// Creation, 10 LastUpdate and 11 the key, matching the true variants of
	        			// both explicit-key texts. For SYNCHRONIZATION_WITH_CHECK the key is
	        			// parameter 10 and LastUpdate is server time.
	        			ArrayList structParamList = addParams(barcodeFormat);
	        			structParamList.add(TSqlDbFactory.createParam(9,barcodeFormat.getFieldDateValue("Creation")));
	        			if(writeMode == TDbLib.WriteMode.REGENERATEDATABASE){
	        				lastUpdateAsPar = true;
	        				structParamList.add(TSqlDbFactory.createParam(10,barcodeFormat.getFieldDateValue("LastUpdate")));
	        				structParamList.add(TSqlDbFactory.createParam(11,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(barcodeFormat.getFieldIdentifierValue("BarcodeFormatId"))));
	        			}
	        			else{
				        	structParamList.add(TSqlDbFactory.createParam(10,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(barcodeFormat.getFieldIdentifierValue("BarcodeFormatId"))));
	        			}

				        // A missing row is inserted with its explicit key, and the returned value
				        // then replaces the struct's key, as in the null-key branch.
				        if(!exist){
				        	String querrysynchro = "";
				        	if(setIdentity)
								querrysynchro = " SET IDENTITY_INSERT barcodeformat ON; "+insertWithBarcodeFormatIdWithDateQuery(lastUpdateAsPar);
							else
								querrysynchro = insertWithBarcodeFormatIdWithDateQuery(lastUpdateAsPar);
				        	
					        int btmp = TSqlDbFactory.write(dbResource, querrysynchro, structParamList ,"", closeOnExit);
					        
					        TBasicUdrStruct newIdittity = new TBasicUdrStruct();
				            newIdittity.addIdentifierValue("BarcodeFormatId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(btmp));
				            barcodeFormat = UdrFactory.combineUdrStruct(barcodeFormat, newIdittity);
				        }
				        else {
				        	// An existing row is updated in place, overwriting Creation and, in
				        	// REGENERATEDATABASE, LastUpdate with the incoming values; the prefix
				        	// stays empty when setIdentity is false.
				        	String query = "";
				        	if(setIdentity)
								query = " SET IDENTITY_INSERT barcodeformat ON; ";

					        TSqlDbFactory.write(dbResource, query+updateQueryWithCreationAndLastUpdate(lastUpdateAsPar), structParamList,"", closeOnExit);
				        }
	        	}
				
			// NORMAL mode with a known key is a plain update: parameters 1 to 8, the key as 9,
			// LastUpdate set to server time and Creation left unchanged.
			if(writeMode == TDbLib.WriteMode.NORMAL)
            {
            	ArrayList updateParamList = addParams(barcodeFormat);
            	updateParamList.add(TSqlDbFactory.createParam(9,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(barcodeFormat.getFieldIdentifierValue("BarcodeFormatId"))));
            	TSqlDbFactory.write(dbResource, updateQueryWithLastUpdate(), updateParamList ,"", closeOnExit);
            }
            

			
	        }
        } catch (UdrException e) {
        	// A UdrException from reading struct fields or building parameters is wrapped with a
        	// message prefix. The finally block releases the resource only when closeOnExit is
        	// set, including after the early return above.
        	throw new EDbControllerException("B\u0142\u0105d w funkcji TSqlDbFactoryBarcodeFormat.BarcodeFormatWrite " +  
                e.getMessage(), e);
        } catch (ESqlDbException e) {
        	throw new EDbControllerException(e.getMessage(), e);
        } finally{
        	if(closeOnExit)
				dbResource.release();
        }
	    // Returns the input struct, or after an insert the merged struct carrying the newly
	    // generated key.
	    return barcodeFormat;        
    }
	
	/**
	 * Sets ExternalId for one row, reading BarcodeFormatId through getFieldStringValue and binding
	 * it as a string parameter. The write is told to close, and the resource is released in
	 * finally in every case. Both error paths print the stack trace and throw a new exception
	 * without the original as cause.
	 */
	public static void barcodeFormatWriteExternalId(UdrStruct barcodeFormat,ISqlDbResource dbResource) throws EDbControllerException
    {
        ArrayList paramList = new ArrayList();
        try
        {            
            	
            paramList.add(TSqlDbFactory.createParam(1,barcodeFormat.getFieldStringValue("ExternalId")));
            paramList.add(TSqlDbFactory.createParam(2,barcodeFormat.getFieldStringValue("BarcodeFormatId")));
            
            TSqlDbFactory.write(dbResource, updateExtIdQuery(), paramList, "", true);
            
        } catch (UdrException e)
		{
             e.printStackTrace();
			 throw new EDbControllerException("B\u0142\u0105d w metodzie barcodeFormatWriteExternalId");	
        } catch (ESqlDbException e)
		{
			e.printStackTrace();
			throw new EDbControllerException("B\u0142\u0105d w metodzie barcodeFormatWriteExternalId");
        } finally{
            dbResource.release();
        }
        
    }
	
	/**
	 * Returns rows whose LastUpdate is at or after dateTime, without ExternalId. Inactive rows are
	 * included because no isActive filter is applied, and the resource is released in finally.
	 */
	public static UdrClosableIterator barcodeFormatReadListForBufferSinceLastUpdate(ISqlDbResource dbResource, IDateTime dateTime) throws EDbControllerException
    {
			try
			{
				return TSqlDbFactory.readIteratorWithRowConv(dbResource, getSelectForReadingBarcodeFormatsSinceLastUpdate(), getSelectSinceLastUpdateParam(dateTime), new TBarcodeFormatUdrRowConverter(false), true);
			
	        } catch (ESqlDbException e)
			{
				throw new EDbControllerException(e.getMessage(), e);
	        } finally{
	        	dbResource.release();
	        }
      
    }
	
	private static String getSelectForReadingBarcodeFormatsSinceLastUpdate()
	{
		String q="";
		q = selectQuery();
		// The >= bound means a row changed exactly at dateTime is returned again by a later call
		// that reuses that timestamp; ordering by LastUpdate puts the oldest change first.
		q += " WHERE BarcodeFormat.LASTUPDATE>=?";
		
		q += " ORDER BY BarcodeFormat.LASTUPDATE";
		
		return q;
	}
	
	/**
	 * The single parameter at position 1 binds the IDateTime to the LastUpdate placeholder.
	 */
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime dateTime)
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		
		paramList.add(TSqlDbFactory.createParam(1,dateTime));
		
		return paramList;
	}
	
	 /**
     *  Generuje instrukcję SQL odczytującą ilość formatów kodów kreskowych w bazie danych zmienionych od podanej daty.
     * 
     * @return string sql
     */
    private static String getCountSelectSindLastUpdate()
    {
    	// Uses the same LastUpdate condition as the list query above; the alias Ile is the column
    	// name the converter in barcodeFormatCountSinceLastUpdate reads.
    	String q = "Select Count(*) as Ile ";
    	
    	q += "From BarcodeFormat ";
    	
    	q += "Where LastUpdate>=?";
              
        return q;
    }
    
    /**
     * Zwraca ilosc formatow kodow kreskowych w bazie.
     * 
     * @param    resource    interface do bazy danych
     * @param    dateTime    data od ktorej chcemy sprawdzic liczbe obiektow
     * @return 	 int		 ilosc formatow kodow kreskowych w bazie
     * @throws   EDbControllerException    
     */
    static int barcodeFormatCountSinceLastUpdate(ISqlDbResource resource, IDateTime dateTime) throws EDbControllerException{
    	// The controller description is fetched before the try so it can be added to the error
    	// messages. The converter is given the field name Count and the column alias Ile, and the
    	// integer is read back under Count. Errors drop the original exception, and the resource
    	// is released in finally in every case.
    	String descr = resource.getDbControllerDescription();
    	
    	try{			
            UdrStruct resultStruct = TSqlDbFactory.readStructWithRowConv(resource, getCountSelectSindLastUpdate(), TSqlDbFactory.createOneDateTimeParamList(dateTime),TSqlDbFactory.createOneIntUdrRowConverter("Count","Ile"),"",true);
            
            return resultStruct.getFieldIntegerValue("Count");
                        
        } catch (UdrException e) {
            throw new EDbControllerException("[TSqlDbFactoryBarcodeFormat:barcodeFormatCountSinceLastUpdate]" + 
            		descr + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci format\u00f3w kodow kreskowych w bazie");
        } catch (ESqlDbException e) {
            throw new EDbControllerException("[TSqlDbFactoryBarcodeFormat:barcodeFormatCountSinceLastUpdate]" + 
            		descr + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci format\u00f3w kodow kreskowych w bazie");
        } finally{
        	resource.release();
        }
    }
	
    
    
    /**
     * Insert without external id: seven placeholders, server timestamps, then isActive last. This
     * still lines up with addParams because its parameter 8 is isActive.
     */
    private static String insertExtQuery()
    {
        String q ="";
        q += "INSERT INTO BarcodeFormat(Name,Prefix,NumberLength,PluGroupIdentifier," +
        "PriceVerifier,WeighedInterpretation,WeighedPrecision,Creation,LastUpdate,isActive) ";
        q += "VALUES(?,?,?,?,?,?,?,getdate(),getdate(),?)";
        return q;
     }
    /**
     * Parameter 9 is ExternalId, appended after the eight addParams values; both dates come from
     * the server.
     */
    private static String insertWithBarcodeFormatExternalIdQuery()
    {
        String q ="";
        q += "INSERT INTO BarcodeFormat(Name,Prefix,NumberLength," +
        "PluGroupIdentifier,PriceVerifier,WeighedInterpretation,WeighedPrecision,isActive,ExternalId,Creation,LastUpdate) ";
        q += "VALUES(?,?,?,?,?,?,?,?,?,getdate(),getdate())";
        return q;
    }
    
    /**
     * Matches rows by ExternalId rather than by key, with ExternalId as parameter 9; if several
     * rows share the external id, all of them are updated.
     */
    private static String updateExtQuery()
    {
        String q ="";
        q += "UPDATE BarcodeFormat SET  ";
        q += "Name=?,Prefix=?,NumberLength=?," +
        "PluGroupIdentifier=?,PriceVerifier=?,WeighedInterpretation=?,WeighedPrecision=?,isActive=?,LastUpdate=getdate() ";
        q += " WHERE ExternalId=?";
        return q;
    }
    /**
     * Selects a constant, so only the presence of a matching row matters.
     */
    private static String getIsExtBarcodeFormat(){
    	return "Select 1  FROM BarcodeFormat WHERE ExternalId= ?";
    }
    
    /**
     * Physical delete of every row with the given ExternalId.
     */
    private static String deleteByExternalId(){
    	return "DELETE FROM BarcodeFormat WHERE ExternalId= ?";
    }
    
    /**
     * Has no WHERE clause, so it marks every row in the table inactive rather than deleting.
     * readAllQuery then returns nothing until rows are rewritten with IsDeleted false.
     */
    private static String deleteAllWithExternalId(){
    	return "UPDATE BarcodeFormat SET IsActive=0 ";
    }
    
    /****
     * funkcja odpowiedzialna za wymianę formatu kodu kreskowego
     * @param barcodeFormat
     * @param dbResource
     * @param procedureName
     * @param closeOnExit
     * 
     * @throws EDataExchangeException
     * 
     * @see TSqlDbFactory#write(ISqlDbResource, String, ArrayList,String, boolean)
     * @see ISqlDbResource
     * @see EDataExchangeException
     */
    @SuppressWarnings("unchecked")
	public static void dataExchangeBarcodeFormatWrite(UdrStruct barcodeFormat,ISqlDbResource dbResource,String procedureName, boolean closeOnExit) throws EDataExchangeException
    {
	    // A non-empty BarcodeFormatExtId leads to an existence check, then either an update
	    // matched on ExternalId or an insert that stores it. A null or empty one always inserts a
	    // new row without ExternalId. A failed check read (ESqlDbException) counts as no existing
	    // row.
	    ArrayList paramList = new ArrayList();
		try{
			String externalId = barcodeFormat.getFieldStringValue("BarcodeFormatExtId");
	        
	        if (externalId != null && !externalId.equals(""))
	        {
	        	boolean isBarcodeFormat = true;

	        	try {
	        		ArrayList <ISqlDbStatementParam> extBarcodeFormatParamList = new ArrayList<ISqlDbStatementParam>();
	        		extBarcodeFormatParamList.add(TSqlDbFactory.createParam(1,barcodeFormat.getFieldStringValue("BarcodeFormatExtId")));
							
		        	// The false close flag keeps the resource open for the insert or update that
		        	// follows; the empty converter discards the row, since only a successful read
		        	// matters.
		        	TSqlDbFactory.readStructWithRowConv(dbResource, getIsExtBarcodeFormat(), extBarcodeFormatParamList, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
		        	isBarcodeFormat = true;				
				} catch(ESqlDbException sdbe){
					isBarcodeFormat = false;
				}
				//check na przypadek gdy struktura nie istnieje i gdy istnieje i jest do nadpisania
				if(!isBarcodeFormat) {
					try {
						ArrayList <ISqlDbStatementParam> extBarcodeFormatInsertParamList = addParams(barcodeFormat);
			        	// ExternalId goes in as parameter 9 for both the insert and the update,
			        	// matching the ninth placeholder of each text.
			        	extBarcodeFormatInsertParamList.add(TSqlDbFactory.createParam(9,barcodeFormat.getFieldStringValue("BarcodeFormatExtId")));
			        	
			        	TSqlDbFactory.write(dbResource, insertWithBarcodeFormatExternalIdQuery(), extBarcodeFormatInsertParamList, "", closeOnExit);
					} catch(UdrException udre) {
						throw new EDataExchangeException("DataExchange - Dodanie nowego formatu kodu wa\u017conego " + udre.getMessage(), udre);
					}
				}
				else {
					try {
						ArrayList <ISqlDbStatementParam> extBarcodeFormatUpdateParamList = addParams(barcodeFormat);
			        	extBarcodeFormatUpdateParamList.add(TSqlDbFactory.createParam(9,barcodeFormat.getFieldStringValue("BarcodeFormatExtId")));
			        	
			        	TSqlDbFactory.write(dbResource, updateExtQuery(), extBarcodeFormatUpdateParamList, "", closeOnExit);
					} catch(UdrException udre) {
						throw new EDataExchangeException("DataExchange - update formatu kodu wa\u017conego " + udre.getMessage(), udre);
					}
				}
	        }
	        else {
	        	try {
					// Each call in this branch inserts a new row; it is the only branch that
					// passes procedureName on to the write.
					ArrayList <ISqlDbStatementParam> extBarcodeFormatInsertParamList = addParams(barcodeFormat);
		
		        	// Passes closeOnExit as the close flag, like the other branches, so the
		        	// caller decides whether the resource is closed.
		        	TSqlDbFactory.write(dbResource, insertExtQuery(), extBarcodeFormatInsertParamList, procedureName, closeOnExit);
				} catch(UdrException udre) {
					throw new EDataExchangeException("DataExchange - Dodanie nowego formatu kodu wa\u017conego " + udre.getMessage(), udre);
				}
	        }
		} catch (UdrException e){
			// The outer handlers wrap failures from reading BarcodeFormatExtId and SQL errors from
			// any write; release of the resource depends on closeOnExit.
			throw new EDataExchangeException("B\u0142\u0105d w funkcji TDbLibBarcodeFormat.dataExchangebarcodeFormatWrite " +  
                    e.getMessage(), e);
        } catch (ESqlDbException e){
        	throw new EDataExchangeException("B\u0142\u0105d w funkcji TDbLibBarcodeFormat.dataExchangebarcodeFormatWrite " +  
                    e.getMessage(), e);
        } finally{
			if(closeOnExit)
				dbResource.release();
        }
    }
    
    /***
     * 
     * Funkcja kasująca format kodu kreskowego według id zewnętrznego
     * 
     * @param externalId
     * @param dbResource
     * @param closeOnExit
     * @throws EDataExchangeException
     * 
     * @see TSqlDbFactory#write(ISqlDbResource, String, ArrayList, String ,boolean)
     * @see ISqlDbResource
     * @see EDataExchangeException
     */
    @SuppressWarnings("unchecked")
	public static void dataExchangeBarcodeFormatDeleteById(String externalId, ISqlDbResource dbResource, boolean closeOnExit) throws EDataExchangeException
    {
    	// Removes every row whose ExternalId equals the given value, bound as parameter 1; release
    	// in finally depends on closeOnExit.
    	ArrayList<ISqlDbStatementParam> extBarcodeFormatParamList = new ArrayList<ISqlDbStatementParam>();
    	extBarcodeFormatParamList.add(TSqlDbFactory.createParam(1, externalId));
		try
		{
			TSqlDbFactory.write(dbResource, deleteByExternalId(), extBarcodeFormatParamList, "",closeOnExit);
        } catch (ESqlDbException e) {
        	throw new EDataExchangeException("B\u0142\u0105d w funkcji TDbLibBarcodeFormat.barcodeFormatDeleteById " +  
                    e.getMessage(), e);        
        } finally{
			if(closeOnExit)
	        	dbResource.release();
        }
    }
    
    /**
     * Deactivates every row through deleteAllWithExternalId rather than removing any, with an
     * empty parameter list since that statement has no placeholders.
     */
    @SuppressWarnings("unchecked")
	public static void dataExchangeBarcodeFormatDeleteAll(ISqlDbResource dbResource, boolean closeOnExit) throws EDataExchangeException
    {
		try
		{
			TSqlDbFactory.write(dbResource, deleteAllWithExternalId(), TSqlDbFactory.createEmptyParamList(),"",closeOnExit);
        } catch (ESqlDbException e) {
        	throw new EDataExchangeException("B\u0142\u0105d w funkcji TDbLibBarcodeFormat.barcodeFormatDeleteAll " +  
                    e.getMessage(), e);
        } finally{
			if(closeOnExit)
	        	dbResource.release();
        }
    }
    
    
    
    /**
     * Adds ExternalId to the columns. It is used without a WHERE clause, so inactive rows are
     * returned as well.
     */
    private static String selectQueryExternal()
    {
        String q ="";
        q += "SELECT BarcodeFormatId,Name,Prefix,NumberLength," +
        "PluGroupIdentifier,PriceVerifier,WeighedInterpretation,WeighedPrecision,ExternalId,Creation,LastUpdate ";
        q += "FROM BarcodeFormat ";
        return q;
    }
    
    
    
    /*
	 * Funkcja odczytu calej listy
	 * @return lista
	 */
	public static UdrClosableIterator dataExchangeBarcodeFormatReadAll(ISqlDbResource dbResource, boolean closeOnExit) throws EDataExchangeException
    {
		// Reads the whole table with the external-id converter, so each struct carries
		// BarcodeFormatExtId; closeOnExit is handed to the iterator read and also governs the
		// release in finally.
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		
		try
		{
			return(TSqlDbFactory.readIteratorWithRowConv(dbResource, selectQueryExternal(), paramList,new TBarcodeFormatUdrRowConverter(true),closeOnExit));
        } catch (ESqlDbException e){
			throw new EDataExchangeException("DataExchange  - kasowanie wszystkich kod\u00f3w wa\u017conych" +  
                    e.getMessage(), e);
        } finally{
			if(closeOnExit)
	        	dbResource.release();
        }
    }
    
	/**
	 * Maps a BarcodeFormat result row to a fixed thirteen-slot array whose layout convertColumnMap
	 * declares, adding IsDeleted and IsReadOnly fields that are not read from the database.
	 */
	private static class TBarcodeFormatUdrRowConverter implements UdrRowConverter
	{
		/**
		 * When true, the map exposes slot 12 as BarcodeFormatExtId, so the query must then return
		 * an ExternalId column.
		 */
		boolean withExternalId=false;
		TBarcodeFormatUdrRowConverter(boolean UsewithExternalID){
			withExternalId = UsewithExternalID;
		}
		/**
		 * Ignores the incoming map and returns the output layout; the slot numbers here must stay
		 * in step with the indices written by convertRow.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap)
		{
			UdrColumnMap result = UdrFactory.createColumnMap();
			
			result.put("BarcodeFormatId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			result.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
	    	result.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
	        result.put("Prefix", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
	        result.put("NumberLength", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
	        result.put("PluGroupIdentifier", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
	        result.put("PriceVerifier", new TUdrColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));
	        result.put("WeighedInterpretation", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
	        result.put("WeighedPrecision", new TUdrColumnMapItem(9, UdrStruct.FieldType.INTEGER));
	        result.put("Creation", new TUdrColumnMapItem(10, UdrStruct.FieldType.DATE));
	        result.put("LastUpdate", new TUdrColumnMapItem(11, UdrStruct.FieldType.DATE));
	        
	        if(withExternalId)
        	{
	        	result.put("BarcodeFormatExtId", new TUdrColumnMapItem(12, UdrStruct.FieldType.STRING));
        	}
			
	        return result;
		}
		
		/**
		 * Looks up each source column by name in the map and fills defaults for nulls: an empty
		 * string for text and 0 for integers. The array always has 13 slots, and slot 12 holds an
		 * empty string when ExternalId is not read.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException
		{
			Object[] result = new Object[13];
			result[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("BarcodeFormatId").getColumnNumber()]));
			// IsDeleted and IsReadOnly are always false here, even for rows stored with isActive
			// 0.
			result[1] = new Boolean(false);
			result[2] = new Boolean(false);
			result[3] = (row[columnMap.get("Name").getColumnNumber() ] !=null ? row[columnMap.get("Name").getColumnNumber() ].toString() : "");
			result[4] = (row[columnMap.get("Prefix").getColumnNumber() ] !=null ? row[columnMap.get("Prefix").getColumnNumber() ].toString() : "");
			// Integer columns are cast directly to Integer, so any other numeric type from the
			// driver raises ClassCastException.
			result[5] = (row[columnMap.get("NumberLength").getColumnNumber() ] !=null ? ((Integer)row[columnMap.get("NumberLength").getColumnNumber() ]).intValue() : 0);
			result[6] = (row[columnMap.get("PluGroupIdentifier").getColumnNumber() ] !=null ? ((Integer)row[columnMap.get("PluGroupIdentifier").getColumnNumber() ]).intValue() : 0);
			// PriceVerifier moze przyjsc z bazy w roznych typach liczbowych - porownujemy wartosc z zerem
			INumber number1 = TNumbersFactory.ZERO;
			// A stored value 1 is parsed to a number whose asInt is 1 and becomes true, while 0
			// becomes false. A null column skips parsing and also gives false.
			if (row[columnMap.get("PriceVerifier").getColumnNumber()] != null) {
				
				number1 = TNumbersFactory.createNumber(row[columnMap.get("PriceVerifier").getColumnNumber()].toString());
				
				result[7] = (number1.asInt() == 0) ? new Boolean(false) : new Boolean(true);
		    } else 
		    	result[7] = new Boolean(false);
			result[8] = (row[columnMap.get("WeighedInterpretation").getColumnNumber() ] !=null ? ((Integer)row[columnMap.get("WeighedInterpretation").getColumnNumber() ]).intValue() : 0);
			result[9] = (row[columnMap.get("WeighedPrecision").getColumnNumber() ] !=null ? ((Integer)row[columnMap.get("WeighedPrecision").getColumnNumber() ]).intValue() : 0);
			// Dates are looked up under CREATION and LASTUPDATE and cast to java.sql.Date; a null
			// column stays null rather than getting a default.
			result[10] = (Date)row[columnMap.get("CREATION").getColumnNumber() ];
			result[11] = (Date)row[columnMap.get("LASTUPDATE").getColumnNumber() ];
	        if(withExternalId)
	    	{
	        	result[12] = (row[columnMap.get("ExternalId").getColumnNumber() ] !=null ? row[columnMap.get("ExternalId").getColumnNumber() ].toString() : "");
	    	}
			else
					result[12] = "";
			
			return result;
		}
		
	}
    
	/**
	 * Minimal converter for getIsBarcodeFormat that exposes only LastUpdate as a date in slot 0,
	 * which barcodeFormatWrite compares with the incoming LastUpdate.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap)
		{
			UdrColumnMap result = UdrFactory.createColumnMap();
			
			result.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
			
	        return result;
		}
		
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException
		{
			Object[] result = new Object[1];
			result[0] = (Date)row[columnMap.get("LastUpdate").getColumnNumber() ];
			return result;
		}
	}
	
}
