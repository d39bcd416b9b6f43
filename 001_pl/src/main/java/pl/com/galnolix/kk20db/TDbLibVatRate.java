/*
 * Reads and writes rows of the VatRate table through the shared SQL helpers, turning result rows
 * into UDR structures and UDR structures into positional statement parameters. Every writer starts
 * from addParams, which fills parameters 1 to 3 (IsActive, Value, ExternalId); each caller then
 * appends the date and id parameters in the order its chosen SQL text expects, so the appended
 * indices must match the placeholder order. Deletion is a soft delete that clears IsActive, and
 * the tax-free flag is stored as a Value of -1 and decoded again by the row converter. Callers
 * pass a resource plus a release flag, and most methods release it in a finally block when asked;
 * the bulk exchange save wraps all its writes in one transaction.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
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
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Static-only helper: SQL text builders, public read/write entry points and private row converters
 * that map query columns to UDR fields.
 */
public class TDbLibVatRate
{
    /**
     * Column list shared by the id, active-list and since-last-update selects;
     * TVatRateUdrRowConverter looks these columns up by name.
     */
    private static String selectQuery()
    {
        return "SELECT Creation,LastUpdate,IsActive,VatRateId,Value, ExternalId FROM VatRate ";
    }

    private static String selectById()
    {
        return selectQuery() + " WHERE VatRateId=?";
    }

    /**
     * Only active rows, so soft-deleted rates are left out of the buffered list.
     */
    private static String readAll()
    {
        return selectQuery() + " WHERE isActive=1 " ;
    }

    /**
     * Deliberately unterminated: the three placeholders match addParams, and each insert variant
     * below appends the Creation and LastUpdate values and the closing parenthesis.
     */
    private static String insertQuery()
    {
        return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate) VALUES(?,?,?";
    }
    
    /**
     * Both dates come from the database clock, so only parameters 1 to 3 are bound.
     */
    private static String insertNowDateQuery()
    {
        return insertQuery() + ",getdate(),getdate())";
    }
    
    /**
     * Parameters 4 and 5 are Creation and LastUpdate; vatRateWriteWithLastUpdate binds the same
     * value to both.
     */
    private static String insertWithLastUpdateQuery()
    {
        return insertQuery() + ",?,?)";
    }
    
    /**
     * Parameter 4 is Creation; LastUpdate is taken from the database clock.
     */
    private static String insertWithDateQuery()
    {
        return insertQuery() + ",?,getDate())";
    }
    
    /**
     * Inserts with an explicit VatRateId. With a LastUpdate value there are six parameters (4
     * Creation, 5 LastUpdate, 6 id); without one there are five (4 Creation, 5 id) and LastUpdate
     * comes from the database clock.
     */
    private static String insertWithIdAndDateQuery(boolean aWithLastUpdate)
    {        
        if (aWithLastUpdate)
            return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate,VatRateId) VALUES(?,?,?,?,?,?)";
        else
            return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate,VatRateId) VALUES(?,?,?,?,getDate(),?)";
    }

    /**
     * Prefix with placeholders 1 to 3 matching addParams; the variants below append the date
     * columns and the WHERE clause.
     */
    private static String updateQuery()
    {
        return "UPDATE VatRate SET  IsActive=?,Value= ?, ExternalId=?";
    }

    private static String updateNowDateQuery()
    {
        return updateQuery() + ",LastUpdate=getdate() WHERE VatRateId=?";
    }
    
    private static String updateLastUpdateQuery()
    {
        return updateQuery() + ",LastUpdate=? WHERE VatRateId=?";
    }
    
    /**
     * With LastUpdate the parameters are 4 Creation, 5 LastUpdate and 6 id; without it they are 4
     * Creation and 5 id.
     */
    private static String updateWithDateQuery(boolean aWithLastUpdate)
    {
        if (aWithLastUpdate)
            return updateQuery() + ",Creation=?,LastUpdate=? WHERE VatRateId=?";
        else
            return updateQuery() + ",Creation=?,LastUpdate=getDate() WHERE VatRateId=?";
    }

    /**
     * Soft delete: the row stays, IsActive becomes 0 and LastUpdate is refreshed so
     * since-last-update readers pick up the change.
     */
    private static String delete()
    {
        return  "UPDATE VatRate SET  IsActive=0, LastUpdate=getdate() WHERE VatRateId=?";
    }
    
    private static String getIsVatRate()
    {
        return "Select LastUpdate from VatRate  WHERE VatRateId=?";
    }
    
    /**
     * Joins Product to VatRate on the id and returns the number of products using that rate as
     * column Ile.
     */
    private static String getIsVatRateOnProduct()
    {
    	return "Select count(P.VatRateId) as Ile from Product P,VatRate U WHERE U.VatRateId=? and U.VatRateId=P.VatRateId";
    }
    
    /**
     * Refuses to delete while any product references the rate, otherwise soft-deletes it. The
     * resource is released in every case, even when the count check throws.
     */
    public static UdrStruct vatRateDeleteById(UdrIdentifier aIdentyfikator, ISqlDbResource aDbResource)
    	throws EDbControllerException, EDbNoneTransactionException
    {
    	try
    	{
    		// The one-integer converter exposes the Ile column as field Count; release is false
    		// because the delete still needs the resource.
    		UdrStruct outStruct = TSqlDbFactory.readStructWithRowConv(
    				aDbResource, 
    				TDbLibVatRate.getIsVatRateOnProduct(), 
    				TSqlDbFactory.createOneIntIdParamList(aIdentyfikator, JCentralDbControllerFactory.getUdrIdFactory()), 
    				TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), 
    				"", 
    				false);
    		
    		// Any count above zero stops the delete before anything is written.
    		if (outStruct.getFieldIntegerValue("Count").intValue() > 0)
    		{
    			throw new EDbControllerException("Nie można usunąć stawki vat jeśli jakikolwiek towar ma ją ustawioną");
    		}
    		
    		// Whatever the write call returns is ignored; the result is built from the caller's
    		// identifier.
    		TSqlDbFactory.write(
             	   aDbResource,
             	   TDbLibVatRate.delete(),
             	   TSqlDbFactory.createOneIntIdParamList(aIdentyfikator, JCentralDbControllerFactory.getUdrIdFactory()),
             	   "",
             	   true);
			// The returned struct holds only the id and IsDeleted=true, not the full row.
			TBasicUdrStruct outputStruct = new TBasicUdrStruct();
			outputStruct.addIdentifierValue("VatRateId", aIdentyfikator);
			outputStruct.addBooleanValue("IsDeleted", true);
			return outputStruct;
        }
        catch (ESqlDbException e)
        {
              throw new EDbControllerException(e.getMessage(), e);
      	}
  	  	catch (UdrException e)
      	{
  	  		throw new EDbControllerException(e.getMessage(), e);
      	}
  	  	finally
  	  	{
  	  		aDbResource.release();
  	  	}
    }
    
    /**
     * Reads one row by id through TVatRateUdrRowConverter; the release flag is passed to the read
     * and is also honoured in the finally block.
     */
    public static UdrStruct vatRateReadById(UdrIdentifier aIdentifier, ISqlDbResource aResource, IUdrIdFactory aIdFactory, boolean aRelease)
    throws EDbControllerException
    {
        try
        {
       	   UdrStruct outStruct = TSqlDbFactory.readStructWithRowConv(
       			   aResource, 
       			   TDbLibVatRate.selectById(),     
            	   TSqlDbFactory.createOneIntIdParamList(aIdentifier, JCentralDbControllerFactory.getUdrIdFactory()),
            	   new TDbLibVatRate.TVatRateUdrRowConverter(aIdFactory),
            	   "blad vatRateReadById",
            	   aRelease
            );
        	return outStruct;
        }
        catch (ESqlDbException e)
        {
              throw new EDbControllerException(e.getMessage(), e);
      	}
  	  	finally
  	  	{
  	  		// Releasing is left to the caller when aRelease is false, so several calls can share
  	  		// one resource.
  	  		if (aRelease) aResource.release();
  	  	}
    }
    
    /**
     * Returns an iterator over all active rates, converted by TVatRateUdrRowConverter; the
     * parameter list stays empty because readAll has no placeholders.
     */
    public static UdrClosableIterator vatRateReadListForBuffer(ISqlDbResource aDbResource, IUdrIdFactory aIdFactory)
    throws EDbControllerException
    {
    	UdrClosableIterator outIterator;
    	ArrayList<ISqlDbStatementParam> varSqlParameters = new ArrayList<ISqlDbStatementParam>();
		 
        try
        {		 
        	// The resource is released in the finally block after the iterator has been created.
        	outIterator = TSqlDbFactory.readIteratorWithRowConv(			
        			aDbResource,
        			TDbLibVatRate.readAll(),
	               	varSqlParameters,
	               	new TDbLibVatRate.TVatRateUdrRowConverter(aIdFactory),
	               	true
	               	);
        	return outIterator;
        }
        catch (ESqlDbException e)
        {
              throw new EDbControllerException(e.getMessage(), e);
      	}
  	  	finally
  	  	{
  	  		aDbResource.release();
  	  	}
    }
    
    /**
     * Builds parameters 1 to 3 shared by every insert and update: IsActive, Value and ExternalId.
     * Callers append the remaining parameters starting at index 4.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct aUdrStruct) throws UdrException
    {
    	ArrayList<ISqlDbStatementParam> outSqlParameters = new ArrayList<ISqlDbStatementParam>();
    	
	    try 
	    {
    		int varIsActive = 1;
    		
    		// IsActive is the inverse of IsDeleted and defaults to 1 when the struct has no
    		// IsDeleted field, so new rows are active unless marked otherwise.
    		if (aUdrStruct.hasField("IsDeleted"))
    		{
				varIsActive = 
					aUdrStruct.getFieldBooleanValue("IsDeleted") 
					?	0
					:	1;
    		}
    		
            outSqlParameters.add(
		            TSqlDbFactory.createParam(
		            	1,
		            	varIsActive
		            )
		     );             
			// Tax-free rates store the marker -1 in Value instead of the struct's value;
			// TVatRateUdrRowConverter turns -1 back into IsTaxFree=true.
			if (aUdrStruct.getFieldBooleanValue("IsTaxFree").booleanValue())
			{
	            outSqlParameters.add(
			            TSqlDbFactory.createParam(
			            	2,
			            	new BigDecimal(-1)
			            )
			     );             
			}
			else
			{
	            outSqlParameters.add(
			            TSqlDbFactory.createParam(
			            	2,
			            	aUdrStruct.getFieldBigDecimalValue("value")  
			            )
			     );             
			}
			
            // A missing ExternalId field is written as an empty string rather than left unbound.
            if (!aUdrStruct.hasField("ExternalId"))
            {
				outSqlParameters.add(TSqlDbFactory.createParam(3, new String("")));
            }
            else
            {
				outSqlParameters.add(TSqlDbFactory.createParam(3, aUdrStruct.getFieldStringValue("ExternalId")));
            }

	    } 
	    catch (UdrException e) 
	    {
	    	throw e;
	    }
    	
    	return outSqlParameters;
    }

	/**
	 * Inserts when VatRateId is null and otherwise saves an existing id, choosing the SQL by write
	 * mode. NORMAL mode lets the database set the dates, while the synchronization modes carry the
	 * Creation date and, on the id path, write the caller's id explicitly. Returns the input
	 * struct, merged with the new id after an insert.
	 */
	public static UdrStruct vatRateWrite(
			UdrStruct            aUdrStruct,			   
			ISqlDbResource       aDbResource, 
			String 	             aDbControllerDescription, 
			TDbLib.WriteMode     aWriteMode, 
			boolean              aIdentityInsert,
			boolean              aRelease
		)
	throws EDbControllerException, EDbNoneTransactionException
	{
 	   ArrayList<ISqlDbStatementParam> varSqlParameters = new ArrayList<ISqlDbStatementParam>();
	   
	   int varIntegerId = -1;


       try
       {
    	   UdrIdentifier id = aUdrStruct.getFieldIdentifierValue("VatRateId");
           
           // A null identifier means the row is new and the database assigns the id.
           if (id.isNull()) 
           {
               varSqlParameters = addParams(aUdrStruct);
               
        	   // In the synchronization and regenerate modes the incoming Creation date is kept as
        	   // parameter 4, and LastUpdate comes from the database clock.
        	   if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION || aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)
        	   {
        		   varSqlParameters.add(
           		            TSqlDbFactory.createParam(
           		            	4,
           		            	aUdrStruct.getFieldDateValue("Creation")
           		            )
           		     ); 
               
        		   varIntegerId =        			   
                    			TSqlDbFactory.write(
			                    			aDbResource,
			                    			TDbLibVatRate.insertWithDateQuery(),
			                    			varSqlParameters, 
			                    			aDbControllerDescription,
			                    			aRelease
                        );
        	   }
        	   
        	   // NORMAL mode takes both dates from the database clock, so only parameters 1 to 3
        	   // are bound.
        	   if (aWriteMode == TDbLib.WriteMode.NORMAL)
        	   {
				   varIntegerId =        			   
      	    			TSqlDbFactory.write(
			                    			aDbResource,
			                    			TDbLibVatRate.insertNowDateQuery(),
			                    			varSqlParameters, 
			                    			aDbControllerDescription,
			                    			aRelease
                  );
        	   }
               // The integer returned by write is used as the new id and merged into the caller's
               // struct, so the result carries the generated VatRateId.
               TBasicUdrStruct outputStruct = new TBasicUdrStruct();
               outputStruct.addIdentifierValue("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(varIntegerId));
               aUdrStruct = UdrFactory.combineUdrStruct(aUdrStruct, outputStruct);
               return aUdrStruct;
           } 
           else 
           {
               varSqlParameters = addParams(aUdrStruct);
               // SYNCHRONIZATION always inserts with the incoming id and does not check whether
               // the row already exists. Parameters: 4 Creation, 5 id, matching
               // insertWithIdAndDateQuery(false).
               if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION)
               {
                   varSqlParameters.add(
           		            TSqlDbFactory.createParam(
           		            	4,
           		            	aUdrStruct.getFieldDateValue("Creation")
           		            )
           		     ); 
                   varSqlParameters.add(
           		            TSqlDbFactory.createParam(
           		            	5,
           		            	JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("VatRateId"))
           		            )
           		     ); 
                   String varQuery ;
                   // IDENTITY_INSERT is switched on in the same batch so that an explicit value
                   // can go into the identity column VatRateId.
                   if (aIdentityInsert)
                   {
                   			varQuery = " SET IDENTITY_INSERT vatrate ON; " + TDbLibVatRate.insertWithIdAndDateQuery(false);
                   }
                   else
                   {
                   			varQuery = TDbLibVatRate.insertWithIdAndDateQuery(false);
                   }
	               varIntegerId =        			   
	            	   TSqlDbFactory.write(
			                    			aDbResource,
			                    			varQuery,
			                    			varSqlParameters, 
			                    			aDbControllerDescription,
			                    			aRelease
	               );
	               TBasicUdrStruct outputStruct = new TBasicUdrStruct();
	               outputStruct.addIdentifierValue("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(varIntegerId));
	                
	               aUdrStruct = UdrFactory.combineUdrStruct(aUdrStruct, outputStruct);
               }
               
               // These two modes first check whether the id exists: they update it if so and
               // insert it with that id if not.
               if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)
               {
            	   int varIleRekordow = 1;
            	   try 
            	   {
                       // Reads the stored LastUpdate of the row; release is false because a write
                       // follows on the same resource.
                       UdrStruct outStruct = TSqlDbFactory.readStructWithRowConv(
                    		   aDbResource, 
                    		   TDbLibVatRate.getIsVatRate(), 
                    		   TSqlDbFactory.createOneIntIdParamList(aUdrStruct.getFieldIdentifierValue("VatRateId"), JCentralDbControllerFactory.getUdrIdFactory()), 
                    		   new TDbLibVatRate.TLastUpdateConverter(), 
                    		   "",
                    		   false);
                       varIleRekordow = 1;
                       
                       // REGENERATEDATABASE keeps the newer row: if the stored LastUpdate is later
                       // than the incoming one, nothing is written and the struct is returned as
                       // given.
                       if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)
                       {
	                       if (outStruct.getFieldDateValue("LastUpdate").after(aUdrStruct.getFieldDateValue("LastUpdate")))
	                       {
	                    	   return aUdrStruct;
	                       }
                       }
            	   } 
            	   catch (ESqlDbException e) 
            	   {
                       // A failed read is taken to mean the row is absent, and the code falls
                       // through to an insert with an explicit id.
                       varIleRekordow = 0;
            	   }

                   varSqlParameters.add(
           		            TSqlDbFactory.createParam(
           		            	4,
           		            	aUdrStruct.getFieldDateValue("Creation")
           		            )
           		     );           
            	   
            	   // The flag chooses the SQL variant with a LastUpdate placeholder and must agree
            	   // with the parameters added below: 6 parameters when true, 5 when false.
            	   boolean varUpdateWithLastUpdate = false;
            	   // Example for REGENERATEDATABASE: 1 IsActive, 2 Value, 3 ExternalId, 4
            	   // Creation, 5 LastUpdate, 6 id. For SYNCHRONIZATION_WITH_CHECK: 4 Creation, 5
            	   // id.
            	   if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)
            	   {
			        	   varUpdateWithLastUpdate = true;

			        	   varSqlParameters.add(
              		            TSqlDbFactory.createParam(
              		            	5,
              		            	aUdrStruct.getFieldDateValue("LastUpdate")
              		            )
              		     ); 
		                   varSqlParameters.add(
              		            TSqlDbFactory.createParam(
              		            	6,
	                		            	JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("VatRateId"))
		                	            )
              		      ); 
            	   }
            	   else
            	   {
		                   varSqlParameters.add(
              		            TSqlDbFactory.createParam(
              		            	5,
	                		            	JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("VatRateId"))
		                	            )
              		      ); 
            	   }

            	   // The same parameter list serves both branches because the insert-with-id and
            	   // update-with-date statements bind the same values in the same order.
            	   if (varIleRekordow == 0)
                   {
                       String varQuery ;
		                if (aIdentityInsert)
		                {
		                			varQuery = " SET IDENTITY_INSERT vatrate ON; " + TDbLibVatRate.insertWithIdAndDateQuery(varUpdateWithLastUpdate);
		                }
		                else
		                {
		                			varQuery = TDbLibVatRate.insertWithIdAndDateQuery(varUpdateWithLastUpdate);
		                }
		                varIntegerId =        			   
		                	TSqlDbFactory.write(
				                    			aDbResource,
				                    			varQuery,
				                    			varSqlParameters, 
				                    			"",
				                    			aRelease
		                );
						TBasicUdrStruct outputStruct = new TBasicUdrStruct();
						outputStruct.addIdentifierValue("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(varIntegerId));
						
						aUdrStruct = UdrFactory.combineUdrStruct(aUdrStruct, outputStruct);
                   }
                   else
                   {
                         // Existing row: Creation is overwritten and LastUpdate is either the
                         // incoming value or the database clock, depending on the flag.
                         TSqlDbFactory.write(
       			                    			aDbResource,
       			                    			TDbLibVatRate.updateWithDateQuery(varUpdateWithLastUpdate),
       			                    			varSqlParameters, 
       			                    			"",
       			                    			aRelease
                         );
                   }
               }
               
               // NORMAL update: the id is parameter 4 and LastUpdate comes from the database
               // clock.
               if (aWriteMode == TDbLib.WriteMode.NORMAL)
               {
                   varSqlParameters.add(
           		            TSqlDbFactory.createParam(
           		            	4,
           		            	JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("VatRateId"))
           		            )
           		     ); 

			       TSqlDbFactory.write(
		                       				aDbResource, 
		                       				TDbLibVatRate.updateNowDateQuery(), 
		                       				varSqlParameters, 
		                       				"",
		                       				aRelease);
               }
               
               return aUdrStruct;
           }
       }
	   catch (UdrException e)
	   {
	      throw new EDbControllerException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
	   }
	   catch (ESqlDbException e)
	   {
	      throw new EDbControllerException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
	   }
	   finally
	   {
		   if (aRelease)	 aDbResource.release();	      
	   }
	}

	/**
	 * Same insert/update split as vatRateWrite, but with the caller's timestamp used as the date
	 * columns and without any mode-specific path; the mode and identity-insert flags do not change
	 * the SQL here.
	 */
	public static UdrStruct vatRateWriteWithLastUpdate(
			UdrStruct            aUdrStruct,			   
			IDateTime			 aLastUpdate,
			ISqlDbResource       aDbResource, 
			String 	             aDbControllerDescription, 
			TDbLib.WriteMode     aWriteMode, 
			boolean              aIdentityInsert,
			boolean              aRelease
		)
	throws EDbControllerException, EDbNoneTransactionException
	{
 	   ArrayList<ISqlDbStatementParam> varSqlParameters = new ArrayList<ISqlDbStatementParam>();
	   
	   int varIntegerId = -1;

       try
       {
    	   UdrIdentifier id = aUdrStruct.getFieldIdentifierValue("VatRateId");
    	   
           if (id.isNull()) 
           {
               varSqlParameters = addParams(aUdrStruct);
               
   				// On insert the same aLastUpdate is bound twice, as parameter 4 (Creation) and
   				// parameter 5 (LastUpdate), so a new row's two dates are equal.
   				varSqlParameters.add(
   		            TSqlDbFactory.createParam(
   		            	4,
   		            	aLastUpdate
   		            )
   				); 
            	   
				varSqlParameters.add(
	    		    TSqlDbFactory.createParam(
	    		    	5,
	    		    	aLastUpdate
	    		    )
				); 
            	   
				varIntegerId =        			   
						TSqlDbFactory.write(
						    			aDbResource,
						    			TDbLibVatRate.insertWithLastUpdateQuery(),
						    			varSqlParameters, 
						    			aDbControllerDescription,
						    			aRelease
				    );

	    	   TBasicUdrStruct outputStruct = new TBasicUdrStruct();
	    	   
	           outputStruct.addIdentifierValue("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(varIntegerId));
	                
	           aUdrStruct = UdrFactory.combineUdrStruct(aUdrStruct, outputStruct);
           } 
           else
           {
               varSqlParameters = addParams(aUdrStruct);
               
				// On update only LastUpdate takes the caller's timestamp (parameter 4) and
				// Creation is left untouched; the id is parameter 5.
				varSqlParameters.add(
		            TSqlDbFactory.createParam(
		            	4,
		            	aLastUpdate
		            )
				); 

				varSqlParameters.add(
		            TSqlDbFactory.createParam(
		            	5,
		            	JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("VatRateId"))
		            )
	    		); 
               
               TSqlDbFactory.write(
      		                   aDbResource, 
      		                   TDbLibVatRate.updateLastUpdateQuery(), 
           		               varSqlParameters, 
           		               "",
           		               aRelease
               	);
           }
       }
	   catch (UdrException e)
	   {
	      throw new EDbControllerException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
	   }
	   catch (ESqlDbException e)
	   {
	      throw new EDbControllerException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
	   }
	   finally
	   {
		   if (aRelease)	 aDbResource.release();	      
	   }
		
		return aUdrStruct;
	}

	/**
	 * Turns a selectQuery row into the eight-field UDR layout used by the read methods, deriving
	 * IsTaxFree and IsDeleted from the raw columns.
	 */
	private static class TVatRateUdrRowConverter implements UdrRowConverter
	{
		/**
		 * Id factory supplied by the caller, used to build the VatRateId identifier of each row.
		 */
		private IUdrIdFactory locIdFactory = null;

		TVatRateUdrRowConverter(IUdrIdFactory aIdFactory)
		{
			locIdFactory = aIdFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap)
		{
			UdrColumnMap outputUdrColumnMap = UdrFactory.createColumnMap();

			// Output positions 0 to 7 must match the index at which convertRow fills outRow.
			outputUdrColumnMap.put("VatRateId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            outputUdrColumnMap.put("Value", new TUdrColumnMapItem(1, FieldType.BIGDECIMAL));
            outputUdrColumnMap.put("IsTaxFree", new TUdrColumnMapItem(2, FieldType.BOOLEAN));
            outputUdrColumnMap.put("IsDeleted", new TUdrColumnMapItem(3, FieldType.BOOLEAN));
            outputUdrColumnMap.put("IsReadOnly", new TUdrColumnMapItem(4, FieldType.BOOLEAN));
            outputUdrColumnMap.put("Creation", new TUdrColumnMapItem(5, FieldType.DATE));
            outputUdrColumnMap.put("LastUpdate", new TUdrColumnMapItem(6, FieldType.DATE));
            outputUdrColumnMap.put("ExternalId", new TUdrColumnMapItem(7, FieldType.STRING));                        

			return outputUdrColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException
		{
			// Columns are looked up by name in the input map, so the order of the select list does
			// not matter. outRow[0] is an identifier built from the integer key.
			Object[] outRow = new Object[8];

			//Creation
			//LastUpdate
			//IsActive
			//VatRateId
			//Value    
			
			outRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("VatRateId").getColumnNumber()]));
			// Value is copied through its string form; a tax-free row keeps the -1 marker here.
			outRow[1] = new BigDecimal(aRow[aColumnMap.get("Value").getColumnNumber()].toString());
			
			// Example: a stored Value of -1 gives IsTaxFree=true, while 23 gives false.
			outRow[2] = TNumbersFactory.createNumber(aRow[aColumnMap.get("Value").getColumnNumber()].toString()).asInt() == -1 ? new Boolean(true):new Boolean(false);
			INumber intNumber = TNumbersFactory.ZERO;
			// IsDeleted is true for any IsActive other than 1, so a soft-deleted row (IsActive=0)
			// reads as deleted.
			outRow[3] = ((Integer)(aRow[aColumnMap.get("IsActive").getColumnNumber()])).intValue() == 1 ? new Boolean(false):new Boolean(true);
			// IsReadOnly is always false for rows read here.
			outRow[4] = new Boolean(false);
			
			outRow[5] = ((java.sql.Date)(aRow[aColumnMap.get("CREATION").getColumnNumber()]));
			outRow[6] = ((java.sql.Date)(aRow[aColumnMap.get("LASTUPDATE").getColumnNumber()]));
			outRow[7] = ((String)(aRow[aColumnMap.get("ExternalId").getColumnNumber()] ));
			// A NULL ExternalId is exposed as an empty string, which is also what addParams writes
			// when the field is missing.
			if (outRow[7] == null) outRow[7] = "";
			
			return outRow;
		}
	}
	
	/**
	 * One-field converter for getIsVatRate; vatRateWrite compares its LastUpdate with the incoming
	 * struct's.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap)
		{
			UdrColumnMap outputUdrColumnMap = UdrFactory.createColumnMap();

			outputUdrColumnMap.put("LastUpdate", new TUdrColumnMapItem(0, FieldType.DATE));

			return outputUdrColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException
		{
			Object[] outRow = new Object[1];

			outRow[0] = ((java.sql.Date)(aRow[aColumnMap.get("LastUpdate").getColumnNumber()]));
			
			return outRow;
		}
	}
	
	/**
	 * Returns every row changed at or after the given time, including soft-deleted ones (they come
	 * back with IsDeleted=true), so that incremental readers also see deletions.
	 */
	public static UdrClosableIterator vatRateReadListForBufferSinceLastUpdate(ISqlDbResource aDbResource, IUdrIdFactory aIdFactory, boolean aCheckSerie, IDateTime aLastUpdateDateTime)
	throws EDbControllerException
	{
    	try
	    {
    		String varSql = TDbLibVatRate.getSelectForReadingVatRateSinceLastUpdate(aCheckSerie);
    		ArrayList<ISqlDbStatementParam> varParameters = TDbLibVatRate.getSelectSinceLastUpdateParam(aLastUpdateDateTime);
    		UdrClosableIterator outClosableIterator = TSqlDbFactory.readIteratorWithRowConv(
                    aDbResource,
                    varSql,
                    varParameters,
                    new TDbLibVatRate.TVatRateUdrRowConverter(aIdFactory),
                    true
    		);
    		return outClosableIterator;
		    
	    }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(), e);
        }
	}
	
    /**
     * The lower bound is inclusive and the rows are sorted by LastUpdate ascending, so a row
     * stamped exactly at the checkpoint is returned again on the next call with the same time.
     */
    private static String getSelectForReadingVatRateSinceLastUpdate(boolean aCheckSerie)
    {
	    	String varSql = TDbLibVatRate.selectQuery();
	    	varSql = varSql + " WHERE VatRate.LASTUPDATE>=?";
	    	varSql = varSql + " ORDER BY VatRate.LASTUPDATE";	    	
	    	return varSql;
    }
    
    /**
     * A single parameter at index 1 for the LastUpdate>=? placeholder.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime aLastUpdateDateTime)
    {
	   ArrayList<ISqlDbStatementParam> outSqlParameters = new ArrayList<ISqlDbStatementParam>();
	   outSqlParameters.add(TSqlDbFactory.createParam(1, aLastUpdateDateTime));
	   return outSqlParameters;
    }
    
    /**
     * Counts the same row set as the since-last-update select, with no IsActive filter.
     */
    private static String getCountSelectSindLastUpdate()
    {
    	return 	"Select Count(*) as Ile From VatRate Where LastUpdate>=?";
    }
    
    /**
     * Returns the number of rows changed since the given time; the read releases the resource
     * because its release flag is true.
     */
    static int vatRateCountSinceLastUpdate(
    		ISqlDbResource  aDbResource,
            IDateTime       aLastUpdateDateTime
            )
    throws EDbControllerException
    {
    	int        outIntegerValue = 0;
    	UdrStruct  outUdrValue = null;
    	
    	// The controller description is taken before the read so that the error message can
    	// include it.
    	String varDbControllerName = aDbResource.getDbControllerDescription();
    	
    		try 
    		{
   				outUdrValue = TSqlDbFactory.readStructWithRowConv(
   	                    aDbResource, 
   	                    TDbLibVatRate.getCountSelectSindLastUpdate(), 
   	                    TSqlDbFactory.createOneDateTimeParamList(aLastUpdateDateTime),
   	                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
   	                    "", 
   	                    true);
    	   		outIntegerValue =  outUdrValue.getFieldIntegerValue("Count");
			} 
    		catch (UdrException e) 
    		{
		        // The original exception is not attached as the cause, only the controller name
		        // and a fixed message.
		        throw new EDbControllerException("[TDbLibVatRate:vatRateCountSinceLastUpdate]" +
		        						varDbControllerName + "Wystąpił błąd przy odczycie ilości stawek vat w bazie");
			}
		    catch (ESqlDbException e)
		    {
		        throw new EDbControllerException("[TDbLibVatRate:vatRateCountSinceLastUpdate]" +
						varDbControllerName + "Wystąpił błąd przy odczycie ilości stawek vat w bazie");
		    } 
    		return outIntegerValue;
    }
    
    /**
     * Looks up a rate id by its stored Value using a named parameter and returns null when no row
     * matches; the resource is released only when aRelease is true.
     */
    public static Integer readIdByValue(Integer aVatRateValue, ISqlDbResource aDb, boolean aRelease) throws ESqlDbException, UdrException
	{
    	try
    	{
			String sql = "SELECT vr.VatRateId AS VatRateId FROM VatRate vr WHERE vr.Value = :value";
	    	
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	    	
			params.add(TSqlDbNamedFactory.createParam("value", aVatRateValue));
	        
	        // Wykonanie polecenia SQL
			UdrStruct outputUdrStruct = 
		    		TSqlDbNamedFactory.readStructOrNullWithRowConv(
		    				aDb, 
		    				sql, 
		    				params, 
		    				new TReadIdByValueRowConverter(),
		    				false);
	        
	        // The lookup returns null when no row matches, and that null is passed on to the
	        // caller.
	        if (outputUdrStruct == null) return null;
	        
	        return outputUdrStruct.getFieldIntegerValue("VatRateId");
    	}
    	finally
    	{
            if (aRelease)
            {
               aDb.release();
            }    		
    	}
	}
    
    /**
     * Exposes VatRateId as a plain integer field rather than an identifier.
     */
    private static class TReadIdByValueRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aInputUdrColumnMap)
		{
			UdrColumnMap outputUdrColumnMap = UdrFactory.createColumnMap();

			outputUdrColumnMap.put("VatRateId", new TUdrColumnMapItem(0, FieldType.INTEGER));

			return outputUdrColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aInputUdrColumnMap, Object[] aInputRowValue) throws UdrException
		{
			Object[] outRow = new Object[1];

			outRow[0] = UdrFactory.getKeyIdAsInt(aInputRowValue[aInputUdrColumnMap.get("VatRateId").getColumnNumber()]);
			
			return outRow;
		}
	}
    /**
     * Finds only the active row with the given ExternalId.
     */
    private static String selectExternalVatRate()
    {
    	return "Select VatRateId,ExternalId FROM VatRate WHERE ExternalId=? and IsActive=1";
    }
    
    /**
     * Same column order as insertNowDateQuery; used by the bulk exchange save when no active row
     * has the incoming value.
     */
    private static String insertWithExtIdQuery()
    {
        return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate) VALUES(?,?,?,getdate(),getdate())";
    }
    
	/**
	 * Saves an exchange list in one transaction. Elements without VatRateExtId are always
	 * inserted; elements with one are matched to an active row by Value and then updated or
	 * inserted. Individual writes pass release=false so the resource stays open until commit; on
	 * an SQL or transaction failure the transaction is rolled back before the exception is
	 * rethrown.
	 */
	public static void dataExchangeVatRateSaveList(
			UdrClosableIterator aList,
		    ISqlDbResource      aDbResource,
		    String              aDbControllerDescription,
		    boolean             aRelease
	)
	throws EDataExchangeException
	{
		   try
	       {
				// A failure to start the transaction surfaces as EDbNoneTransactionException and
				// is handled by the rollback catch below.
				locStartTransaction(aDbResource);
				
			    try 
			    {
			        while (aList.next())
			        {
			        	UdrStruct aListElement = aList.getCurrentValue();
				 	    ArrayList<ISqlDbStatementParam> varSqlParameters = new ArrayList<ISqlDbStatementParam>();
		           
				 	    // The exchange list uses the field name VatRateExtId, which is separate
				 	    // from the ExternalId field read by addParams.
				 	    String varExternalId= aListElement.getFieldStringValue("VatRateExtId");
				 	    
				 	    // No external id means the element is inserted as new, with no check for
				 	    // duplicates.
				 	    if ((varExternalId == null) || varExternalId.equals(""))
				 	    {
						    try 
						    {
						        varSqlParameters = addParams(aListElement);
						        // The generated id is merged into the element only for this
						        // iteration; the caller's list is not changed.
						        int varIntegerId =        			   
						        			TSqlDbFactory.write(
									                    			aDbResource,
									                    			TDbLibVatRate.insertNowDateQuery(),
									                    			varSqlParameters, 
									                    			aDbControllerDescription,
									                    			false
						                      );
								TBasicUdrStruct outputStruct = new TBasicUdrStruct();
								outputStruct.addIdentifierValue("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(varIntegerId));
								aListElement = UdrFactory.combineUdrStruct(aListElement, outputStruct);
						    } 
						    catch (UdrException e)
						    {
						       throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
						    }
						    catch (ESqlDbException e)
						    {
						       throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
						    }		
				 	    }
				 	    else
				 	    {
					 	    
					        // Elements with an external id are matched on Value among active rows,
					        // not on the external id itself.
					        BigDecimal varValue = aListElement.getFieldBigDecimalValue("Value");
					        
					        String varSql = "SELECT vatrateid FROM VatRate WHERE value=? and isactive=1";
					         
						    ArrayList<ISqlDbStatementParam> varSqlParametersNazwa = new ArrayList<ISqlDbStatementParam>();
						    
						    varSqlParametersNazwa.add(
					            TSqlDbFactory.createParam(
					            	1,
					            	varValue
					            )
					        ); 
						    // A null converter is passed, and the read gives null when no row
						    // matches, which selects the insert branch.
						    UdrStruct varUdrStruct =
			            	TSqlDbFactory.readStructOrNullWithRowConv(
						               aDbResource, 
						               varSql, 
						               varSqlParametersNazwa, 
						               null, 
						     		  false);	
						    
					        // The external id from VatRateExtId is appended as a parameter with
					        // index 3, the ExternalId placeholder.
					        varSqlParameters = addParams(aListElement);
					        varSqlParameters.add(
					            TSqlDbFactory.createParam(
					            	3,
					            	varExternalId
					            )
					        );

						    if (varUdrStruct == null)
						    {
						        TSqlDbFactory.write(
					                    			aDbResource,
					                    			TDbLibVatRate.insertWithExtIdQuery(),
					                    			varSqlParameters, 
					                    			"",
					                    			false
					            );
						    }
				        	else
				        	{	
				        		// Update of the matched row; the parameter order is 1 IsActive, 2
				        		// Value, 3 ExternalId and 4 the matched id read from the lookup.
				        		varSql = "UPDATE VatRate SET  IsActive=?,Value=?,ExternalId=?,LastUpdate=getdate() WHERE vatrateid=?";
				
							    varSqlParameters.add(
						            TSqlDbFactory.createParam(
						            	4,
						            	varUdrStruct.getFieldIntegerValue("vatrateid")
						            )
						        ); 
				        		
						        TSqlDbFactory.write(
						       			                    aDbResource,
						       			                    varSql, 
						       			                    varSqlParameters, 
						       			                    "",
						       			                    false);
				        	}	
				    	}
			        }
			    }
			    catch (UdrException e1)
			    {
			       throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e1.getMessage(), e1);
			    }		
			    
			    // A failed commit is rolled back and reported to the caller.
			    locCommitTransaction(aDbResource);
	       }
		   catch (EDbNoneTransactionException e)
		   {
			   locRollbackTransaction(aDbResource);
		       throw new EDataExchangeException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
		   }
  		   catch (ESqlDbException e)
  		   {
  			   locRollbackTransaction(aDbResource);
  			   throw new EDataExchangeException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
  		   }
	       finally
	       {
	    	   // The release waits until after the commit or rollback so that the whole
	    	   // transaction runs on one resource.
	    	   if (aRelease)		   aDbResource.release();
	       }
		       
	}
	
	/**
	 * Reads the active rate with the given external id as an id/ExternalId pair; the release flag
	 * is passed to the read and is also honoured in the finally block.
	 */
	static UdrStruct dataExchangeVatRateReadExternal(
			String aVatRateExternalId,
		    ISqlDbResource aDbResource, 
		    boolean aRelease)
	throws EDbControllerException
		{
			ArrayList<ISqlDbStatementParam> varParameters = new ArrayList<ISqlDbStatementParam>();
		   
			varParameters.add(TSqlDbFactory.createParam(1, aVatRateExternalId));
		    
		    UdrStruct outUdrStruct;
		    
		    try
		    {
		 	       outUdrStruct = 
		  	       	TSqlDbFactory.readStructWithRowConv(
						               aDbResource, 
						               TDbLibVatRate.selectExternalVatRate(), 
						               varParameters, 
						               new TVatRateConverter(), 
						               "blad categoryReadExternalVatRate",
						               aRelease);
		    	return outUdrStruct;
		    	
		    }
		    catch (ESqlDbException e)
		    {
		          throw new EDbControllerException(e.getMessage(), e);
		  	}
			finally
	  	    {
		    	if (aRelease) aDbResource.release();
	  	    }
		}
	
	/**
	 * Two-field converter for selectExternalVatRate; the id is built with the central id factory
	 * rather than one passed in.
	 */
	private static class TVatRateConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap)
		{
			UdrColumnMap outputUdrColumnMap = UdrFactory.createColumnMap();

			outputUdrColumnMap.put("VatRateId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
			outputUdrColumnMap.put("ExternalId", new TUdrColumnMapItem(1, FieldType.STRING));
			return outputUdrColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException
		{
			Object[] outRow = new Object[2];

			//VatRateId
			//ExternalId    
			
			outRow[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("VatRateId").getColumnNumber()]));
			outRow[1] = ((String)aRow[aColumnMap.get("ExternalId").getColumnNumber()]);
			
			return outRow;
		}
	}
	
	
	/**
	 * Both start failures are turned into one exception type so that dataExchangeVatRateSaveList
	 * can roll back on either.
	 */
	private static void locStartTransaction(ISqlDbResource aDbResource) throws EDbNoneTransactionException
	{
		try 
		{
			aDbResource.startTransaction();
		} 
		catch (SqlDbNoneTransactionException e) 
		{
		      throw new EDbNoneTransactionException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e)
		{
		      throw new EDbNoneTransactionException(e.getMessage(), e);
		}	
	}
	
	/**
	 * Rolls back itself when the commit fails, so the caller receives EDataExchangeException
	 * without needing a rollback of its own.
	 */
	private static void locCommitTransaction(ISqlDbResource aDbResource) throws EDataExchangeException
	{
		try
		{
			aDbResource.commitTransaction();
		}
		catch (SQLException e) 
		{
			locRollbackTransaction(aDbResource);
			throw new EDataExchangeException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
		}
		catch (SqlDbOutOfResourcesException e) 
		{
			locRollbackTransaction(aDbResource);
			throw new EDataExchangeException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
		}
	}

	/**
	 * Rollback failures are only printed and never thrown, so the exception that led to the
	 * rollback is the one that reaches the caller.
	 */
	private static void locRollbackTransaction(ISqlDbResource aDbResource)
	{
		try
		{
			aDbResource.rollbackTransaction();
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		catch (SqlDbOutOfResourcesException e)
		{
			e.printStackTrace();
		}
	}
	
	
}
