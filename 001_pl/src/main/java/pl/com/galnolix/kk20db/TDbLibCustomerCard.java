/*
 * Maps the CustomerCardFormat table to UDR structures. Private builders return the SQL texts,
 * addParams fills the eight shared leading parameters, and the public methods bind further
 * parameters, run the statements through TSqlDbFactory and convert rows back with
 * TCustomerCardRowConverter. No statement here removes rows: deleting sets isActive to 0,
 * restoring sets it to 1, and the converter reports any isActive other than 1 as IsDeleted true.
 * customerCardFormatWrite picks insert or update by write mode and, in some modes, by whether the
 * id already exists, while the dataExchange methods key rows by ExternalId instead of
 * CardFormatId. Most methods take a releaseResource flag and release the database resource in a
 * finally block when it is set.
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * All members are static and there are no static fields; callers pass the ISqlDbResource and the
 * identifier factory on every call.
 */
public class TDbLibCustomerCard {



    /**
     * Soft delete: the row stays, isActive becomes 0 and LastUpdate is stamped with the server
     * time; the only parameter is the CardFormatId.
     */
    private static String deleteCustomerCardFormatQuery() {
        final String query =
            "UPDATE CustomerCardFormat SET isActive=0, LastUpdate=getdate()  WHERE  CardFormatId = ? ";
        return query;
    }

    /**
     * Inverse of the delete query: sets isActive back to 1 and restamps LastUpdate, so a restored
     * row reads back with IsDeleted false.
     */
    private static String restoreCustomerCardFormatQuery() {
        final String query =
            "UPDATE CustomerCardFormat SET isActive=1, LastUpdate=getdate()  WHERE  CardFormatId = ? ";
        return query;
    }

    /**
     * Does not filter on isActive, so soft-deleted formats are still found by id.
     */
    private static String selectCustomerCardFormatQuery() {
        final String query =
            "SELECT * FROM CustomerCardFormat WHERE CardFormatId= ? ";
        return query;
    }

    /**
     * Unfiltered select of every row, active or not; other builders append WHERE clauses to this
     * text, so it must not end in a clause of its own.
     */
    private static String selecCustomerCardFormatForBufferQuery() {
        final String query =
            "SELECT * FROM  CustomerCardFormat";
        return query;
    }

    /**
     * Same select limited to rows with isActive = 1.
     */
    private static String getCustomerCArdFormatForBufferOnlyActiveQuery() {
        return selecCustomerCardFormatForBufferQuery()+" Where isActive =1 ";
    }

    /**
     * Binds only the eight data columns; Creation and LastUpdate come from the server clock and
     * isActive is fixed at 1, so a row inserted this way is always active.
     */
    private static String insertCustomerCardFormatQuery() {
        final String query =
            "INSERT INTO CustomerCardFormat ( Name, Mask, CustomerCode, Discount, Prefix, ExpireDate, CodeType, ControlDigit, Creation, LastUpdate,  isActive) VALUES (?,?,?,?,?,?,?,?, getdate(), getdate(),  1 ) ";
        return query;
    }
    /**
     * Same as the plain insert plus ExternalId as parameter 9, matching the parameter list built
     * by dataExchangeCustomerCardFormatWrite.
     */
    private static String insertCustomerCardFormatQueryWithExternalId() {
        final String query =
            "INSERT INTO CustomerCardFormat ( Name, Mask, CustomerCode, Discount, Prefix, ExpireDate, CodeType, ControlDigit, Creation, LastUpdate,  isActive , Externalid) VALUES (?,?,?,?,?,?,?,?, getdate(), getdate(),  1 ,?) ";
        return query;
    }

	/**
	 * Creation is always bound at position 9. With lastUpdateProvided, LastUpdate is parameter 10
	 * and isActive 11; without it LastUpdate takes the server time and isActive moves to 10, so
	 * callers must append parameters in the matching order.
	 */
	private static String insertCustomerCardFormatWithoutTimeQuery( boolean lastUpdateProvided ) {
		if ( lastUpdateProvided ) {
			return "INSERT INTO CustomerCardFormat ( Name, Mask, CustomerCode, Discount, Prefix, ExpireDate, CodeType, ControlDigit, Creation, LastUpdate ,isActive) VALUES (?,?,?,?,?,?,?,?, ?, ?, ?) ";
		} else {
			return "INSERT INTO CustomerCardFormat ( Name, Mask, CustomerCode, Discount, Prefix, ExpireDate, CodeType, ControlDigit, Creation, LastUpdate ,isActive) VALUES (?,?,?,?,?,?,?,?, ?, getDate(), ?) ";
		}
	}

    /**
     * Inserts with an explicit CardFormatId: isActive is parameter 9 and the id parameter 10, the
     * same positions as in updateCustomerCardFormatQuery, which lets customerCardFormatWrite use
     * one parameter list for either statement.
     */
    private static String insertCustomerCardFormatWithIdQuery() {
        final String query =
            "INSERT INTO CustomerCardFormat ( Name, Mask, CustomerCode, Discount, Prefix, ExpireDate, CodeType, ControlDigit, isActive, CardFormatId , Creation, LastUpdate ) VALUES (?,?,?,?,?,?,?,?,?,?, getdate(), getdate()) ";
        return query;
    }

    /**
     * Parameters 1 to 8 come from addParams, 9 is isActive and 10 is the CardFormatId in the WHERE
     * clause.
     */
    private static String updateCustomerCardFormatQuery() {
        final String query =
            "UPDATE CustomerCardFormat SET Name=?,Mask=?,CustomerCode=?,Discount=?,Prefix=?,ExpireDate=?,CodeType=?,ControlDigit=?, isActive= ?, LastUpdate= getdate() WHERE CardFormatId = ? ";
        return query;
    }
    /**
     * Parameter 9 is the ExternalId matched in the WHERE clause; isActive is not in the SET list,
     * so an update through this statement leaves the active flag as it was.
     */
    private static String updateCustomerCardFormatQueryWithExternalId() {
        final String query =
            "UPDATE CustomerCardFormat SET Name=?,Mask=?,CustomerCode=?,Discount=?,Prefix=?,ExpireDate=?,CodeType=?,ControlDigit=?,  LastUpdate= getdate() WHERE ExternalId = ? ";
        return query;
    }

	/**
	 * With lastUpdateProvided the caller's LastUpdate is parameter 9, isActive 10 and the id 11;
	 * without it LastUpdate is server time, isActive is 9 and the id 10.
	 */
	private static String updateCustomerCardFormatWithoutTimeQuery( boolean lastUpdateProvided ) {
		if ( lastUpdateProvided ) {
			return "UPDATE CustomerCardFormat SET Name=?,Mask=?,CustomerCode=?,Discount=?,Prefix=?,ExpireDate=?,CodeType=?,ControlDigit=?, LastUpdate=?, isActive= ? WHERE CardFormatId = ? ";
		} else {
			return "UPDATE CustomerCardFormat SET Name=?,Mask=?,CustomerCode=?,Discount=?,Prefix=?,ExpireDate=?,CodeType=?,ControlDigit=?, LastUpdate=getDate(), isActive= ? WHERE CardFormatId = ? ";
		}
	}

	/**
	 * The count comes back in a column aliased Ile, which customerCardFormatCountSinceLastUpdate
	 * maps to the field Count.
	 */
	private static String getCountSelectSindLastUpdate() {
		return "Select Count(*) as Ile From CustomerCardFormat Where LastUpdate>=?";
	}

	/**
	 * The bound is inclusive (>=), so a row stamped exactly at the given moment is read again on
	 * the next call with that same moment.
	 */
	private static String getSelectForReadingCustomerCardFormatSinceLastUpdate() {
		final String result = selecCustomerCardFormatForBufferQuery();
		return result + " WHERE LastUpdate>=?";
	}




	/**
	 * Builds parameters 1 to 8 shared by every insert and update statement here. Struct field
	 * names differ from column names: Code goes to CustomerCode, Date to ExpireDate and Control to
	 * ControlDigit; CodeType is the only integer. Callers append parameters from 9 on to suit the
	 * chosen statement.
	 */
	private static ArrayList< ISqlDbStatementParam > addParams(
												UdrStruct customerCardFormatStruct )
																throws UdrException {
	    ArrayList< ISqlDbStatementParam > result =
			new ArrayList< ISqlDbStatementParam >();
	    result.add( TSqlDbFactory.createParam( 1,
	    	customerCardFormatStruct.getFieldStringValue( "Name" ) ) );
	    result.add( TSqlDbFactory.createParam( 2,
		customerCardFormatStruct.getFieldStringValue( "Mask" ) ) );
	    result.add( TSqlDbFactory.createParam( 3,
		customerCardFormatStruct.getFieldStringValue( "Code" ) ) );
	    result.add( TSqlDbFactory.createParam( 4,
		customerCardFormatStruct.getFieldStringValue( "Discount" ) ) );
	    result.add( TSqlDbFactory.createParam( 5,
		customerCardFormatStruct.getFieldStringValue( "Prefix" ) ) );
	    result.add( TSqlDbFactory.createParam( 6,
		customerCardFormatStruct.getFieldStringValue( "Date" ) ) );
	    result.add( TSqlDbFactory.createParam( 7,
		customerCardFormatStruct.getFieldIntegerValue( "CodeType" ) ) );
	    result.add( TSqlDbFactory.createParam( 8,
		customerCardFormatStruct.getFieldStringValue( "Control" ) ) );
	    return result;
	}

	/**
	 * Reads every row, active or deleted, whose LastUpdate is at or after lastUpdate, as an
	 * iterator of converted structs without the ExternalId field. The read call is told not to
	 * release the resource; the finally block releases it when releaseResource is true. An
	 * ESqlDbException is rethrown as EDbControllerException with its message and cause.
	 */
	public static UdrClosableIterator customerCardFormatReadListForBufferSinceLastUpdate(
																ISqlDbResource dbResource,
																IDateTime lastUpdate,
														        final IUdrIdFactory locIdFactory,
																final boolean releaseResource )
																	throws EDbControllerException {
		try {
		    final ArrayList< ISqlDbStatementParam > params = new ArrayList< ISqlDbStatementParam >();
		    params.add(
		    	TSqlDbFactory.createParam(1, lastUpdate ) );
		    return TSqlDbFactory.readIteratorWithRowConv(
		    	dbResource
		    	, getSelectForReadingCustomerCardFormatSinceLastUpdate()
		    	, params
		    	, new TCustomerCardRowConverter( false, locIdFactory )
		    	, false );
		} catch( ESqlDbException e ) {
		    throw new EDbControllerException( e.getMessage(), e );
		} finally {
		    if ( releaseResource ) {
			dbResource.release();
		    }
		}
    }

    /**
     * Counts rows with LastUpdate at or after lastUpdate through a one-integer converter that maps
     * column Ile to field Count, then returns that field from the single struct read.
     */
    static int customerCardFormatCountSinceLastUpdate( ISqlDbResource dbResource,
    												   IDateTime lastUpdate,
    												   final boolean releaseResource )
																throws EDbControllerException {
	// Read before the try so both error messages can name the controller; neither rethrow attaches
	// the caught exception.
	final String dbName = dbResource.getDbControllerDescription();
	try {
		return TSqlDbFactory.readStructWithRowConv( dbResource
			, getCountSelectSindLastUpdate()
			, TSqlDbFactory.createOneDateTimeParamList( lastUpdate )
			, TSqlDbFactory.createOneIntUdrRowConverter( "Count", "Ile" )
			, ""
			, false )
				.getFieldIntegerValue( "Count" );
	} catch (final UdrException e) {
		throw new EDbControllerException(
			"[TDbLibDiscount:discountLevelCountSinceLastUpdate]" + dbName +
				"Wystąpił błąd przy odczycie ilości poziomow rabatow w bazie" );
	} catch (final ESqlDbException e) {
		throw new EDbControllerException(
			"[TDbLibDiscount:discountLevelCountSinceLastUpdate]" + dbName +
				"Wystąpił błąd przy odczycie ilości poziomów rabatów w bazie" );

	} finally {
			if ( releaseResource ) {
				dbResource.release();
			}
		}
	}



    /**
     * Soft-deletes the format and returns it as read back from the database, so the result carries
     * IsDeleted true. A null identifier is rejected before any SQL runs. There is no release flag:
     * the read-back is called with true and the finally block releases the resource in every case.
     */
    public static UdrStruct customerCardFormatDeleteById(ISqlDbResource dbResource,
    										UdrIdentifier udrIdentifier,
    										final IUdrIdFactory locIdFactory)
				    							throws EDbControllerException {

        if ( udrIdentifier.isNull() ) {
        	throw new EDbControllerException(
        		"Usunięcie formatu karty jest niemozliwe, identyfikator na wartość null" );
        }

        try {
            // The id is turned into an int by the factory from JCentralDbControllerFactory;
            // locIdFactory is used only for the read-back.
            TSqlDbFactory.write(   dbResource
                                , deleteCustomerCardFormatQuery()
                                , TSqlDbFactory.createOneIntIdParamList(   udrIdentifier
                                                                ,  JCentralDbControllerFactory
                                                               .getUdrIdFactory() )
                                , ""
                                , false );

            // Reading back after the write returns the stored state, including the new isActive
            // and LastUpdate; if no row has this id, customerCardFormatReadById throws.
            return customerCardFormatReadById(dbResource,udrIdentifier ,locIdFactory,true);
        } catch( ESqlDbException e ) {
            throw new EDbControllerException(e.getMessage(),e);
        }finally{
        	dbResource.release();
        }
    }

    /**
     * Mirror of customerCardFormatDeleteById: sets isActive to 1 and returns the row as stored,
     * now with IsDeleted false; null identifiers are refused and the resource is released in
     * finally.
     */
    public static UdrStruct customerCardFormatRestoreById(ISqlDbResource dbResource,
    										UdrIdentifier udrIdentifier,
    										final IUdrIdFactory locIdFactory)
				    							throws EDbControllerException {

        if ( udrIdentifier.isNull() ) {
        	throw new EDbControllerException(
        		"Przywrócenie formatu karty jest niemozliwe, format najprawdopodobniej nie jest jeszcze w bazie" );
        }

        try {
            TSqlDbFactory.write(   dbResource
                                , restoreCustomerCardFormatQuery()
                                , TSqlDbFactory.createOneIntIdParamList(   udrIdentifier
                                                                ,  JCentralDbControllerFactory
                                                               .getUdrIdFactory() )
                                , ""
                                , false );
            return customerCardFormatReadById(dbResource,udrIdentifier ,locIdFactory,true);
        } catch( ESqlDbException e ) {
            throw new EDbControllerException(e.getMessage(),e);
        }finally{
           dbResource.release();
        }
    }


    /**
     * Reads one format by id, active or not, and never returns null: a missing row raises
     * EDbControllerException naming the id. releaseResource is handed to the read call and also
     * checked in finally.
     */
    public static UdrStruct customerCardFormatReadById( ISqlDbResource dbResource,
    												 UdrIdentifier identifier,
    												 final IUdrIdFactory locIdFactory,
    												 final boolean releaseResource)
    												throws EDbControllerException {
		UdrStruct result=null;
		if ( identifier.isNull() ) {
			throw new EDbControllerException( "Nieprawidłowa wartość identyfikatora: null" );
		}

		try {
		    result=TSqlDbFactory.readStructOrNullWithRowConv(
		    		  dbResource, selectCustomerCardFormatQuery()
		    		, TSqlDbFactory.createOneIntIdParamList( identifier, locIdFactory )
		    		, new TCustomerCardRowConverter( false, locIdFactory )
		    		, releaseResource );
		} catch( ESqlDbException e ) {
		    throw new EDbControllerException(e.getMessage(),e);
		} finally {
		    if ( releaseResource )  dbResource.release();
		    }

		// This check runs after the finally block, so the resource has already been released when
		// releaseResource is true.
		if(result==null){
			 throw new EDbControllerException("Format karty o id "+"="+identifier.toString() +
							 " nie został znaleziony w bazie");
		}
		return result;
	}

     /**
      * Existence check used by customerCardFormatWrite: true when any row has this CardFormatId,
      * including soft-deleted rows, since the select does not filter on isActive. Unlike
      * customerCardFormatReadById it also rejects a Java null identifier, and it never releases
      * the resource, so the caller can go on to the write on the same resource.
      */
     public static boolean isCustomerCardFormat(  ISqlDbResource dbResource,
                                        UdrIdentifier identifier,
                                        final IUdrIdFactory locIdFactory )
                                                    throws EDbControllerException {
		UdrStruct result=null;
        if ( identifier == null || identifier.isNull() ) {
            throw new EDbControllerException(
              "Nieprawidłowa wartość identyfikatora: null" );
        }

        try {
            result=TSqlDbFactory.readStructOrNullWithRowConv(
                  dbResource, selectCustomerCardFormatQuery()
                , TSqlDbFactory.createOneIntIdParamList( identifier, locIdFactory )
                , new TCustomerCardRowConverter( false, locIdFactory )
                , false );
        } catch( ESqlDbException e ) {
            throw new EDbControllerException(e.getMessage(),e);
        }

		if(result==null){
			return false;
		}
		return true;
	}

     /**
      * Iterator over every row in the table, active and soft-deleted alike, each converted without
      * ExternalId; callers tell deleted rows apart by the IsDeleted field.
      */
     public static UdrClosableIterator customerCardFormatReadListForBuffer (   ISqlDbResource dbResource
     																				  ,final boolean releaseResource

       										   								  ,final IUdrIdFactory locIdFactory)
   																	  			  throws EDbControllerException {
  			try {
       return  TSqlDbFactory.readIteratorWithRowConv(
      			  					  dbResource
      			  					 , selecCustomerCardFormatForBufferQuery()
      			  					 , TSqlDbFactory.createEmptyParamList()
      			  					 , new TCustomerCardRowConverter( false, locIdFactory )
      			  					 , releaseResource);
  			} catch( ESqlDbException e ) {
 			    // On a failed read the resource is released here even when releaseResource is
 			    // false.
 			    dbResource.release();
 			   throw new EDbControllerException(
 			  			"[TDbLibCustomerCardForamt::customerCardFromatReadListForBuffer] " +
        		  "Błąd podczas odczytu listy formatów kart", e);
        	} finally{
        	    if ( releaseResource ) dbResource.release();
        	}
        }




     /**
      * Writes one format and returns a new struct holding the resulting id and the incoming data
      * fields. The mode decides the statement: NORMAL updates or inserts by id, SYNCHRONIZATION
      * always inserts, SYNCHRONIZATION_WITH_CHECK updates when the id already exists and inserts
      * otherwise, and REGENERATEDATABASE does the same but keeps the incoming LastUpdate and skips
      * rows whose stored copy is newer. Every path binds parameters 1 to 8 with addParams, then
      * appends a mode-specific tail.
      */
     public static UdrStruct    customerCardFormatWrite ( ISqlDbResource dbResource
     													  , final UdrStruct struct
     													  , final TDbLib.WriteMode mode
     													  , final boolean releaseResource
     													  ,final IUdrIdFactory locIdFactory)
     															throws EDbControllerException	{

    	 UdrIdentifier 				result=null;
    	 TBasicUdrStruct  customerCardFormatStruct=null;

         try {
         switch(mode){
         case NORMAL:
    		   	// A struct without the id field is handled as a new format.
    		   	if(struct.hasField( "CustomerCardFormatId" ))  {
    		   		result=  struct.getFieldIdentifierValue("CustomerCardFormatId");
    		   		} else {
    			   		result = null;
    		   		}

    		   	// Existing id: isActive is derived from isDeleted (true gives 0), the id goes to
    		   	// position 10, and isCustomerCardFormat chooses between the update and an insert
    		   	// that keeps the given id; both statements take the same ten parameters.
    		   	if(result!=null&&!result.isNull()){
    		   		final ArrayList< ISqlDbStatementParam  > customerCardFormatParams =  addParams( struct);
	    		    if ( struct.getFieldBooleanValue( "isDeleted" ) ) {
	    		    	customerCardFormatParams.add( TSqlDbFactory.createParam( 9, 0 ) );
	                }else{
	                    customerCardFormatParams.add( TSqlDbFactory.createParam( 9, 1 ) );
	    		    }
	                customerCardFormatParams.add( TSqlDbFactory.createParam( 10, locIdFactory.getIntFromId( result ) ) );
					if ( isCustomerCardFormat( dbResource, result, locIdFactory ) ) {
			    		 TSqlDbFactory.write(dbResource, updateCustomerCardFormatQuery(), customerCardFormatParams ,"", false );
			         } else {
			    		 TSqlDbFactory.write(dbResource, insertCustomerCardFormatWithIdQuery(), customerCardFormatParams ,"", false );
			         }

    		   	} else{
    		   		// New format: the insert fixes isActive at 1 and the server sets both
    		   		// timestamps, so isDeleted in the struct is not consulted on this path. The
    		   		// int returned by write becomes the result identifier.
    		   		final ArrayList< ISqlDbStatementParam  > customerCardFormatParams =  addParams(struct);

    		   		    int i=0;
    		   		    i= TSqlDbFactory.write(dbResource, insertCustomerCardFormatQuery(), customerCardFormatParams ,"", false );
    		   		 	result =locIdFactory.createFromInt( i );

    		   		}
    		   	break;
         // Inserts without checking whether the id already exists: Creation comes from the struct
         // at position 9, isActive at 10, and LastUpdate is the server time because the query is
         // built with false. Any id in the struct is not written; the result is built from the int
         // that write returns.
         case SYNCHRONIZATION:{
            	final ArrayList< ISqlDbStatementParam >customerCardFormatParams = addParams( struct);
   			    customerCardFormatParams.add( TSqlDbFactory.createParam( 9, struct.getFieldDateValue(  "Creation" )));
   			    if ( struct.getFieldBooleanValue( "isDeleted" ) ) {
	            	customerCardFormatParams.add( TSqlDbFactory.createParam( 10, 0 ) );
	            	}else{
	            		customerCardFormatParams.add( TSqlDbFactory.createParam( 10, 1 ) );
	            	}



   			    final int i = TSqlDbFactory.write(dbResource,
   			    		insertCustomerCardFormatWithoutTimeQuery( false), customerCardFormatParams, "", false);

   			    result = locIdFactory.createFromInt(i);
    			}

       			break;


        // The update branch runs only when the struct carries the id field and a row with that id
        // exists; isCustomerCardFormat is not called when the field is absent, but a present field
        // holding a null identifier makes it throw.
        case SYNCHRONIZATION_WITH_CHECK:
   		case REGENERATEDATABASE:
   			if(struct.hasField( "CustomerCardFormatId" )&&
   					isCustomerCardFormat(dbResource, struct.getFieldIdentifierValue("CustomerCardFormatId"), locIdFactory)){
   				// Set only in REGENERATEDATABASE; it selects the statement variant that writes the
   				// caller's LastUpdate instead of the server time.
   				boolean regenerationCompared =false;
   				if(mode == TDbLib.WriteMode.REGENERATEDATABASE){
   					 // The stored row is read with release false so the resource stays open for
   					 // the update that follows.
   					 UdrStruct customerCardFormatRegeneStruct =  customerCardFormatReadById(dbResource, struct.getFieldIdentifierValue("CustomerCardFormatId"), locIdFactory, false);
   					 // a newer record already stored in the database is left untouched
   					 if(mode == TDbLib.WriteMode.REGENERATEDATABASE && customerCardFormatRegeneStruct.getFieldDateValue("LastUpdate").after(struct.getFieldDateValue ("LastUpdate"))){
   						  // Returning here skips both the update and the result struct, so the
   						  // caller gets its own struct back; the finally block still releases the
   						  // resource when asked. Example: a stored LastUpdate one second later
   						  // than the incoming one returns early, while equal dates fall through
   						  // because after is false, and the update proceeds.
   						  return  struct;
   					 }
   					 regenerationCompared =true;
   				}
                final ArrayList< ISqlDbStatementParam > finalcustomerCardFormatParams = addParams(struct);
                // Parameter order must match updateCustomerCardFormatWithoutTimeQuery: LastUpdate
                // 9, isActive 10, id 11 when the dates were compared, otherwise isActive 9 and id
                // 10.
                if(regenerationCompared){
    	            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 9, struct.getFieldDateValue( "LastUpdate") ) );
    	            if ( struct.getFieldBooleanValue( "isDeleted" ) ) {
                            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 10,  0 ) );
                            }else{
                            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 10,  1 ) );
                            }
                     finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 11,  locIdFactory.getIntFromId( struct.getFieldIdentifierValue(  "CustomerCardFormatId" ) ) ) );
                } else {
                    if ( struct.getFieldBooleanValue( "isDeleted" ) ) {
                            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 9,  0 ) );
                            }else{
                            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 9,  1 ) );
                            }
                    finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 10,  locIdFactory.getIntFromId( struct.getFieldIdentifierValue(  "CustomerCardFormatId" ) ) ) );
                }

                TSqlDbFactory.write(dbResource, updateCustomerCardFormatWithoutTimeQuery( regenerationCompared), finalcustomerCardFormatParams, "", false);
                // The existing id is kept as the result, since the update never changes
                // CardFormatId.
                result = struct.getFieldIdentifierValue("CustomerCardFormatId");
   			} else{
   	            // skipcheck is true only for REGENERATEDATABASE and, like regenerationCompared
   	            // above, makes the insert take LastUpdate from the struct rather than from the
   	            // server clock.
   	            boolean skipcheck =false;
   				if(mode == TDbLib.WriteMode.REGENERATEDATABASE ){
   					 skipcheck =true;
   				}
                final ArrayList< ISqlDbStatementParam > finalcustomerCardFormatParams = addParams(struct);
                // Creation from the struct is always position 9; what follows depends on
                // skipcheck: LastUpdate 10 and isActive 11, or just isActive 10.
                finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 9, struct.getFieldDateValue(  "Creation" ) ) );
                if(skipcheck){
                finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 10, struct.getFieldDateValue(  "LastUpdate" ) ) );
                if ( struct.getFieldBooleanValue( "isDeleted" ) ) {
                        finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 11,  0 ) );
                        }else{
                        finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 11,  1 ) );
                        }

                }  else{
                    if ( struct.getFieldBooleanValue( "isDeleted" ) ) {
                            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 10,  0 ) );
                            }else{
                            finalcustomerCardFormatParams.add( TSqlDbFactory.createParam( 10,  1 ) );
                            }

                        }
   			     // This insert has no CardFormatId column, so an id carried by the struct is not
   			     // stored; the result is built from the int returned by write.
   			     final int i =
   			    TSqlDbFactory.write(dbResource, insertCustomerCardFormatWithoutTimeQuery( skipcheck),finalcustomerCardFormatParams, "", false);
   			    result = locIdFactory.createFromInt(i);
   			    }
            break;
         }

         // The returned struct always reports IsDeleted and IsReadOnly false, even when isDeleted
         // was true and the row was stored inactive, and it carries no Creation or LastUpdate;
         // read the row by id for the stored state.
         customerCardFormatStruct=new TBasicUdrStruct();

         customerCardFormatStruct.addIdentifierValue("CustomerCardFormatId",result);
         customerCardFormatStruct.addBooleanValue("IsDeleted",new  Boolean(false));
         customerCardFormatStruct.addBooleanValue("IsReadOnly",new Boolean(false));
         customerCardFormatStruct.addStringValue( "Name", struct.getFieldStringValue( "Name" ) );
         customerCardFormatStruct.addStringValue( "Mask", struct.getFieldStringValue( "Mask" ) );
         customerCardFormatStruct.addStringValue( "Code", struct.getFieldStringValue( "Code" ) );
         customerCardFormatStruct.addStringValue( "Discount", struct.getFieldStringValue( "Discount" ) );
         customerCardFormatStruct.addStringValue( "Prefix", struct.getFieldStringValue( "Prefix" ) );
         customerCardFormatStruct.addStringValue( "Date", struct.getFieldStringValue( "Date" ) );
         customerCardFormatStruct.addIntegerValue( "CodeType", struct.getFieldIntegerValue( "CodeType" ) );
         customerCardFormatStruct.addStringValue( "Control", struct.getFieldStringValue( "Control" ) );

         } catch(UdrException e){
			   // Both failure kinds become EDbControllerException with the cause attached; the
			   // finally block releases the resource on success, on failure and on the
			   // REGENERATEDATABASE early return.
			   throw new EDbControllerException(
						"TDbLibCustomerCardForamt::customerCardFromatWrite] " +
	        		  "Błąd podczas zapisu poziomu formatu karty", e);

      	    } catch( ESqlDbException e ) {
      	    	e.printStackTrace();
      	    	throw new EDbControllerException(
      	    			"TDbLibCustomerCardForamt::customerCardFromatWrite] " +
      		        		  "Błąd podczas zapisu formatu karty", e);
      	    	} finally{
      		    if ( releaseResource ) dbResource.release();
      	        }


         return customerCardFormatStruct;
 }

	/**
	 * Writes one format keyed by the external id in CardFormatExtId, which must be non-null and
	 * non-empty. It looks for an active row with that ExternalId; when none is found it inserts a
	 * new active row, otherwise it updates the data columns of the rows with that ExternalId. Only
	 * rows with isActive = 1 count as existing, so an external id whose row was soft-deleted gets
	 * a freshly inserted row.
	 */
	public static void dataExchangeCustomerCardFormatWrite(ISqlDbResource dbResoucre, final UdrStruct struct, final boolean realeaseResource) throws EDataExchangeException {
		boolean recordExist = false;
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
		try {
			final String customerCardFormatId = struct.getFieldStringValue("CardFormatExtId");
			if (customerCardFormatId == null || customerCardFormatId.equals("")) {
				throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardFormatWrite brak external id  ");
			}
			// A failed lookup is not reported: it is treated as no match and leads to the insert.
			try {
				final ArrayList<ISqlDbStatementParam> paramsExist = new ArrayList<ISqlDbStatementParam>();
				paramsExist.add(TSqlDbFactory.createParam(1, customerCardFormatId));
				final String selectQuery = "Select * from CustomerCardFormat WHERE ExternalId=? and IsActive=1";
				// The empty row converter is enough here because only whether a row came back is
				// used.
				final UdrStruct udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(dbResoucre, selectQuery, paramsExist, TSqlDbFactory.createEmptyUdrRowConverter(), false);

				if (udrStruct != null) {
					recordExist = true;
				}
			} catch (final ESqlDbException e) {
				recordExist = false;
			}

			// Positions 1 to 8 repeat the addParams mapping and the external id goes last at 9,
			// which suits both the insert, where it fills ExternalId, and the update, where it is
			// the WHERE key.
			params.add(TSqlDbFactory.createParam(1, struct.getFieldStringValue("Name")));
			params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Mask")));
			params.add(TSqlDbFactory.createParam(3, struct.getFieldStringValue("Code")));
			params.add(TSqlDbFactory.createParam(4, struct.getFieldStringValue("Discount")));
			params.add(TSqlDbFactory.createParam(5, struct.getFieldStringValue("Prefix")));
			params.add(TSqlDbFactory.createParam(6, struct.getFieldStringValue("Date")));
			params.add(TSqlDbFactory.createParam(7, struct.getFieldIntegerValue("CodeType")));
			params.add(TSqlDbFactory.createParam(8, struct.getFieldStringValue("Control")));
			params.add(TSqlDbFactory.createParam(9, struct.getFieldStringValue("CardFormatExtId")));

			if (recordExist == false) {
				try {
					TSqlDbFactory.write(dbResoucre, insertCustomerCardFormatQueryWithExternalId(), params, "", realeaseResource);
				} catch (final ESqlDbException e) {
					throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardFormatWrite przy Insert " + e.getMessage(), e);
				}
			} else {
				try {
					TSqlDbFactory.write(dbResoucre, updateCustomerCardFormatQueryWithExternalId(), params, "", realeaseResource);
				} catch (final ESqlDbException e) {
					throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardFormatWrite przy update " + e.getMessage(), e);
				}
			}
		} catch (final UdrException e) {
			throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardFormatWrite brak external id  " + e.getMessage(), e);
		} finally {
			if (realeaseResource) {
				dbResoucre.release();
			}
		}
	}

	/**
	 * Reads the format whose ExternalId matches, using the converter with isExternalId true so the
	 * result includes the ExternalId field at slot 13. An ESqlDbException becomes
	 * EDataExchangeException with its cause kept; releaseResource goes to the read call and is
	 * also checked in finally.
	 */
	static UdrStruct dataExchangeCustomerCardFormatReadExternal(
			final String externalId, ISqlDbResource resouce, boolean releaseResource, final IUdrIdFactory idFactory)
			throws EDataExchangeException {

		UdrStruct udrStruct = null;
		final ArrayList< ISqlDbStatementParam  > params =new ArrayList< ISqlDbStatementParam  > ();
		params.add(TSqlDbFactory.createParam(1,externalId ));
		try {
			udrStruct = TSqlDbFactory.readStructWithRowConv(resouce,
												selecCustomerCardFormatForBufferQuery() +
												" WHERE externalid = ? ", params,
											    new TCustomerCardRowConverter( true, idFactory ),
											    "blad -> dataExchangeCustomerCardFormatReadExternal",
											    releaseResource);
		} catch (final ESqlDbException e) {
			throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardReadExternal   " + e.getMessage(),e);
		} finally {
			if (releaseResource) {
				resouce.release();
			}
		}
		return udrStruct;
	}



/**
 * Has no WHERE clause: on its own it marks every row inactive and restamps LastUpdate;
 * dataExchangeCustomerCardFormatDelete appends an ExternalId filter to narrow it.
 */
private static String deleteExternalId() {
	final String query =
		"UPDATE CustomerCardFormat SET isActive=0, LastUpdate=getdate() ";
	return query;
}

/**
 * Soft-deletes the whole table in one statement with no parameters; the rows stay and can be
 * restored by id.
 */
public static void dataExchangeCustomerCardFormatDeleteAll(ISqlDbResource resouce, boolean releaseResource) throws EDataExchangeException {
	try {
		 TSqlDbFactory.write(   resouce
                 ,deleteExternalId()
                 ,TSqlDbFactory.createEmptyParamList()
                 ,""
                 , releaseResource );
	} catch( ESqlDbException e ) {
			throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardFormatDeleteAll" + e.getMessage(),e);
	} finally{
    	   if ( releaseResource ) resouce.release();
       }
}

/**
 * Soft-deletes by ExternalId: the appended clause turns the table-wide update into a filtered one
 * whose only parameter is externalId.
 */
public static void dataExchangeCustomerCardFormatDelete( final String externalId , final  ISqlDbResource resource, boolean releaseResource ) throws EDataExchangeException{
	final ArrayList< ISqlDbStatementParam > params= new ArrayList< ISqlDbStatementParam  >();
	params.add( TSqlDbFactory.createParam(1,externalId ) );
	 try {
         TSqlDbFactory.write(   resource
                             ,deleteExternalId()+" WHERE externalId = ?"
                             ,params
                             ,""
                             , releaseResource );
     } catch( ESqlDbException e ) {
         throw new EDataExchangeException("Błąd w funkcji TDbLibCustomerCard.dataExchangeCustomerCardFormatDelete " + e.getMessage(),e);
     }finally{
    	 if ( releaseResource ) resource.release();
        }

}
/**
 * Turns database rows into the fixed UDR layout used by this class. convertColumnMap describes the
 * output slots and convertRow fills them from the source row, looked up by database column names
 * such as CardFormatId, CustomerCode, ExpireDate and ControlDigit; isExternalId adds slot 13 for
 * ExternalId.
 */
private static class TCustomerCardRowConverter implements UdrRowConverter {


	boolean isExternalId;

	TCustomerCardRowConverter(final boolean isExternalId, final  IUdrIdFactory locIdFactory){
		this.isExternalId=isExternalId;
		this.locIdFactory=locIdFactory;
	}

	 /**
	  * Declared after the constructor, but its null initializer runs before the constructor body,
	  * so the factory passed in is the one convertRow uses.
	  */
	 private IUdrIdFactory locIdFactory = null;
	@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
		 // positions follow the row layout built by convertRow
		 final UdrColumnMap result = UdrFactory.createColumnMap();

			result.put( "CustomerCardFormatId",  new TUdrColumnMapItem ( 0, UdrStruct.FieldType.IDENTIFIER )  );
			result.put( "IsDeleted",  new TUdrColumnMapItem ( 1, UdrStruct.FieldType.BOOLEAN ) );
			result.put( "IsReadOnly",  new TUdrColumnMapItem ( 2, UdrStruct.FieldType.BOOLEAN ) );
			result.put( "Name", new TUdrColumnMapItem ( 3, UdrStruct.FieldType.STRING ) );
			result.put( "Mask", new TUdrColumnMapItem ( 4, UdrStruct.FieldType.STRING ) );
			result.put( "Code", new TUdrColumnMapItem ( 5, UdrStruct.FieldType.STRING ) );
			result.put( "Discount", new TUdrColumnMapItem ( 6, UdrStruct.FieldType.STRING ) );
			result.put( "Prefix", new TUdrColumnMapItem ( 7, UdrStruct.FieldType.STRING ) );
			result.put( "Date", new TUdrColumnMapItem ( 8, UdrStruct.FieldType.STRING ) );
			result.put( "CodeType", new TUdrColumnMapItem ( 9, UdrStruct.FieldType.INTEGER ) );
			result.put( "Control", new TUdrColumnMapItem ( 10, UdrStruct.FieldType.STRING ) );
			result.put("Creation", new TUdrColumnMapItem ( 11, UdrStruct.FieldType.DATE ) );
			result.put( "LastUpdate", new TUdrColumnMapItem (12, UdrStruct.FieldType.DATE )  );
			// Slot 13 is described only for converters built with isExternalId true, matching what
			// convertRow fills.
			if(isExternalId){
				result.put( "ExternalId", new TUdrColumnMapItem (13, UdrStruct.FieldType.STRING )  );
			}
		 return result;
		}


		@Override
		public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceRow) throws UdrException {
			UdrColumnMap customerCardFormatColumnMap = sourceColumnMap;
			// The array always has 14 slots; slot 13 stays null unless isExternalId is set.
			final Object[] nextRow = new Object [ 14 ];

			// The key column is turned into an int and then into this converter's identifier type.
			nextRow[ 0 ] = locIdFactory.createFromInt( UdrFactory.getKeyIdAsInt( sourceRow[ customerCardFormatColumnMap.get( "CardFormatId" ).getColumnNumber() ]) );
			// IsDeleted is the inverse of isActive: 1 gives false and any other value gives true,
			// for example 0 after a delete.
			if(((Integer) sourceRow[customerCardFormatColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1){
				  nextRow[ 1 ] = new Boolean( false );
			} else{
				  nextRow[ 1 ] = new Boolean( true );
			}
			// IsReadOnly is false for every row read here.
			nextRow[ 2 ] = new Boolean( false );
			// Null text columns become empty strings, so readers never see null in slots 3 to 8
			// and 10.
			nextRow[ 3 ] = sourceRow[customerCardFormatColumnMap.get("Name").getColumnNumber()]!=null ?sourceRow[customerCardFormatColumnMap.get("Name").getColumnNumber()].toString(): "";
			nextRow[ 4 ] = sourceRow[customerCardFormatColumnMap.get("Mask").getColumnNumber()]!=null	?sourceRow[customerCardFormatColumnMap.get("Mask").getColumnNumber()].toString(): "";
			nextRow[ 5 ] = sourceRow[customerCardFormatColumnMap.get("CustomerCode").getColumnNumber()]!=null ?sourceRow[customerCardFormatColumnMap.get("CustomerCode").getColumnNumber()].toString(): "";
			nextRow[ 6 ] = sourceRow[customerCardFormatColumnMap.get("Discount").getColumnNumber()]	!=null?sourceRow[customerCardFormatColumnMap.get("Discount").getColumnNumber()].toString():"";
			nextRow[ 7 ] = sourceRow[customerCardFormatColumnMap.get("Prefix").getColumnNumber()]	!=null?sourceRow[customerCardFormatColumnMap.get("Prefix").getColumnNumber()].toString():"";
			nextRow[ 8 ] = sourceRow[customerCardFormatColumnMap.get("ExpireDate").getColumnNumber()]!=null ? sourceRow[customerCardFormatColumnMap.get("ExpireDate").getColumnNumber()].toString():"";
			// CodeType goes through its string form and TNumbersFactory to an Integer; a null
			// column yields 0.
			nextRow[ 9 ] = sourceRow[customerCardFormatColumnMap.get("CodeType").getColumnNumber()]!=null ?TNumbersFactory.createNumber(sourceRow[customerCardFormatColumnMap.get("CodeType").getColumnNumber()].toString()).asInteger() :new Integer(0);
			nextRow[ 10 ] = sourceRow[customerCardFormatColumnMap.get("ControlDigit").getColumnNumber()]!=null
				?sourceRow[customerCardFormatColumnMap.get("ControlDigit").getColumnNumber()].toString():"";
			// Both dates are cast to java.sql.Date from the import; a null column stays null,
			// since casting null succeeds.
			nextRow[ 11 ] = (Date)sourceRow[customerCardFormatColumnMap.get("Creation").getColumnNumber()];
			nextRow[ 12 ] = (Date)sourceRow[customerCardFormatColumnMap.get("LastUpdate").getColumnNumber()];
			if(isExternalId){
				// ExternalId is passed through as read, without the null-to-empty rule applied to
				// the other text columns.
				nextRow[ 13 ] = sourceRow[customerCardFormatColumnMap.get("ExternalId").getColumnNumber()];
			}
			return nextRow;
		}
}
}
