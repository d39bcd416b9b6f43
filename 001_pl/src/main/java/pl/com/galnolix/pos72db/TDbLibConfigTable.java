/*
 * Reads and writes rows of a key/value parameter table with the columns ParamGroup, ParamName,
 * Ordinal, ParamValue and LastUpdate; most calls take the table name as an argument and some are
 * fixed on Config. Values longer than 255 characters are stored as several rows numbered by
 * Ordinal. Readers join these rows back together through TGroupParamsVerticalConverter, which
 * merges consecutive rows with the same group and name into one record. Higher-level helpers build
 * on this to store document description lists and document number formats, and to bring Config
 * rows over from a remote resource by LastUpdate. Most methods take a release flag, which is
 * either passed on to the library or used to release the resource in a finally block, and the
 * transactional ones wrap their work in start/commit/rollback helpers that turn resource failures
 * into the library's exception types.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static members. Table names are concatenated into the SQL text, while group, name and
 * value are bound as parameters.
 */
public class TDbLibConfigTable {
    
    /**
     * Selects Config rows changed after the bound time and skips every group whose first three
     * characters are three underscores; it takes one positional date parameter.
     */
    private static String selectConfigsWithLastUpdate = "SELECT * FROM Config WHERE LastUpdate > ? AND SUBSTRING(ParamGroup,1,3)!='___' ";
    /**
     * Bound by name (:lastUpdate, :posGroupId) through TSqlDbNamedFactory, unlike the positional ?
     * queries around it.
     */
    private static String selectConfigsWithLastUpdateForPosGroup = 
            "SELECT * " +
            "FROM PosConfigParam pcp " + 
            "WHERE pcp.LastUpdate > :lastUpdate " +
                "AND pcp.PosGroupId = :posGroupId " + 
            "ORDER BY pcp.ParamGroup, pcp.ParamName";
    private static String selectAllConfigs = "SELECT * FROM Config ";
    /**
     * Ordering by group, name and ordinal is what lets TGroupParamsVerticalConverter merge the
     * chunks of one value in the right order.
     */
    private static String getSelectAllConfigsOrderByParamGroupParamNameOrdinal() {
        return selectAllConfigs + " ORDER BY ParamGroup,ParamName,Ordinal ";
    }
       
    /**
     * Ordered by ordinal so the chunks of a long value are concatenated in the order paramWrite
     * inserted them.
     */
    private static String selectParam( String dbTableName ) {
    	return "SELECT * FROM " + dbTableName + " WHERE ParamGroup = ? " + " AND ParamName=? order by ordinal";
    }

    /**
     * Builds one named placeholder per group; for example, count 3 gives "in
     * (:dParGroup0,:dParGroup1,:dParGroup2)", and readParams binds exactly these names.
     */
    private static String selectParams( String dbTableName, int count ) {
        String result = "select ParamGroup, ParamName, ParamValue, Ordinal from "+dbTableName+" where ParamGroup in (";
        for( int i=0; i<count; i++ ) {
            if( i>0 ) {
                result += ",";
            }
            result += ":dParGroup" + i;
        }
        result += ") Order by ParamGroup, ParamName, Ordinal";
        return result;        
    }
    
    /**
     * Sorted so each parameter's rows are contiguous and in ordinal order, as the vertical
     * converter requires.
     */
    private static String selectParamGroupQuery( String dbTableName ) {
		return "SELECT * FROM "+dbTableName+" WHERE ParamGroup= ? "
					+ " ORDER BY ParamGroup,ParamName,Ordinal";
	}

	/**
	 * LastUpdate is filled in by the database's getDate() rather than by the caller.
	 */
	private static String insertNewParamQuery( String dbTableName ) {
		return "INSERT INTO "+dbTableName+"(ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) "
				+ "VALUES(?,?,?,?,getDate())";
	}
	
	/**
	 * Removes every ordinal row of one parameter at once.
	 */
	private static String deleteParamQuery( String dbTableName ) {
		return "DELETE FROM "+dbTableName+" WHERE ParamGroup= ? "
						+ "AND ParamName= ? ";
	}
	
	/**
	 * The name is matched with LIKE; paramValueDeleteByMask appends the trailing % before binding.
	 */
	private static String deleteParamByMaskQuery( String dbTableName ) {
		return "DELETE FROM "+dbTableName+" WHERE ParamGroup= ? "
						+ "AND ParamName like ? ";
	}
    
	/**
	 * The :groupName placeholder is bound by name in deleteParamsByGroup through
	 * TSqlDbNamedFactory.
	 */
	private static String deleteParamsByGroup( String dbTableName ) {
		return "DELETE FROM "+ dbTableName + " where ParamGroup =:groupName";
	}
	
	//
	// Odczyt wartości wybranej grupy parametrów
	//
	public static UdrClosableIterator readParamGroup(ISqlDbResource resource, 
		String dbTableName, String groupId) throws ESqlDbException {
		
		// Each item of the returned iterator is one whole parameter with its chunks merged,
		// exposed as the fields Value, Name and ParamGroup. The last argument is true where other
		// methods pass their release flag.
		return TSqlDbFactory.readIteratorWithVertConv(resource, selectParamGroupQuery(dbTableName),
				TSqlDbFactory.createOneStringParamList(groupId), 
				new TGroupParamsVerticalConverter(), true);		
	}

	
	//
	// Odczyt pojedynczego parametru
	// 
	public static String readParam(ISqlDbResource resource, String dbTableName, 
		String groupId, String paramName, boolean release ) 
		throws ESqlDbException, UdrException {

                // Positional parameters: index 1 is the group and index 2 is the name, matching
                // the two ? marks in selectParam.
                ArrayList params = new ArrayList();
		
		params.add(TSqlDbFactory.createParam(1,groupId));
		params.add(TSqlDbFactory.createParam(2,paramName));
		
		UdrClosableIterator iter = TSqlDbFactory.readIteratorWithVertConv(resource, selectParam(dbTableName),
				params, new TGroupParamsVerticalConverter(), release  );
			
            // The merged values of all returned records are concatenated. When no row matches, the
            // result is an empty string, so callers cannot tell a missing parameter from an empty
            // one; readParamWithExceptionIfNoneData makes that distinction.
            String strVal = "";
            
            while(iter.next()){
                strVal += iter.getCurrentValue().getFieldStringValue("value");
            }
                
            iter.close();
            
            return strVal;
        }
        

    /** 
     * Odczyt wartosci parametrów o podanych nazwach grup.
     * @param resource - zasób do bazy
     * @param dbTableName - nazwa tabeli z parametrami
     * @param pGroupNames - do jakich grup parametry mają należeć
     * @param release - czy zwolnić zasób
     * @throws Exception 
     */
    public static UdrClosableIterator readParams( ISqlDbResource resource, String dbTableName, String[] pGroupNames, boolean release ) throws Exception {
        // Any Throwable, including one raised while building the query, is wrapped in a plain
        // Exception whose message carries the resource's controller description.
        try {
            String query = selectParams( dbTableName, pGroupNames.length );
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // The names dParGroup0 to dParGroupN-1 match the placeholders from selectParams, so
            // the order of the array fixes the binding; for example, {"A","B"} binds dParGroup0=A
            // and dParGroup1=B.
            for( int i=0; i<pGroupNames.length; i++ ) {
                params.add( TSqlDbNamedFactory.createParam( "dParGroup" + i, pGroupNames[i] ) );
            }
            return TSqlDbNamedFactory.readIteratorWithVertConv(resource, 
                    query, params, new TGroupParamsVerticalConverter(), release);
        } catch (Throwable e) {
            throw new Exception( "[PosPremium:TDbLibPosConfig:configValuesRead]" + 
                    resource.getDbControllerDescription() + 
                    " Wystąpił błąd przy odczycie wartości parametrów ", e);
        }
    }         
       
        
	
	/**
	 * Does the same lookup as readParam but throws ESqlDbException when the query returned no rows
	 * at all. A value written empty through paramWrite leaves no rows, so it also ends up in this
	 * exception.
	 */
	public static String readParamWithExceptionIfNoneData(ISqlDbResource resource, 
			String dbTableName, String groupId, String paramName, boolean release ) 
					throws ESqlDbException, UdrException {
				
		
		ArrayList params = new ArrayList();
		
		params.add( TSqlDbFactory.createParam(1,groupId) );
		params.add( TSqlDbFactory.createParam(2,paramName) );
	
		UdrClosableIterator iter = TSqlDbFactory.readIteratorWithVertConv(resource, selectParam(dbTableName), 
				params, new TGroupParamsVerticalConverter(), release );
			
		String strVal = "";
		// The first row clears this flag, so the check below separates "no rows" from rows whose
		// merged value happens to be empty.
		boolean noneData = true;
		
	    while(iter.next()){
	    	noneData = false;
	        strVal += iter.getCurrentValue().getFieldStringValue("value");
	    }
	     
	    iter.close();
	
	    if(noneData){
	    	throw new ESqlDbException( "Brak danych w bazie dla parametru: " + paramName + " i sekcji: " + groupId);
	    }
            
            return strVal;
        }
        

    /**
     * Replaces a parameter by deleting all its rows and then inserting the value in 255-character
     * chunks with ordinals starting at 0. For example, a 600-character value gives rows 0, 1 and 2
     * with lengths 255, 255 and 90. An empty value leaves the parameter deleted with no rows. It
     * opens no transaction of its own, so a caller that needs the delete and inserts to be atomic
     * must wrap it, as docDescriptionsWrite can.
     */
    public static void paramWrite(ISqlDbResource res, String dbTableName, String paramGroup, String paramName, 
					String paramValue) throws ESqlDbException {
                
		int ordinal = 0;

		// Passing release false keeps the resource for the inserts that follow.
		deleteParam(res, dbTableName, paramGroup, paramName, false);			
			
		String paramValue0;	
				
		// Each pass cuts off at most 255 characters from the front, and the loop ends once the
		// remainder is empty.
		while(paramValue.length()>0){
				
			if(paramValue.length()>255){
				paramValue0 = paramValue.substring(0, 255);
				paramValue = paramValue.substring(255);
			}else{
				paramValue0 = paramValue.substring(0);
				paramValue = "";
			}
		
                        ArrayList params = new ArrayList();
		
			params.add(TSqlDbFactory.createParam(1,paramGroup));
			params.add(TSqlDbFactory.createParam(2,paramName));
			params.add(TSqlDbFactory.createParam(3,ordinal));
			params.add(TSqlDbFactory.createParam(4,paramValue0));
			
						
			// A fresh parameter list is built for each chunk, and release false keeps the resource
			// across chunks.
			TSqlDbFactory.write(res, insertNewParamQuery(dbTableName), params,
										"", false);
			
			ordinal++;				
		}
	  
    }
        
    /**
     * Uses the same chunked insert as paramWrite but skips the delete, so ordinals again start at
     * 0 and any existing rows for this group and name are left in place. The caller is responsible
     * for the parameter having no rows yet.
     */
    public static void paramWriteWithoutDeleting(ISqlDbResource res, String dbTableName, String paramGroup, String paramName, 
					String paramValue) throws ESqlDbException {
                
		int ordinal = 0;
				
		String paramValue0;	
				
		while(paramValue.length()>0){
				
			if(paramValue.length()>255){
				paramValue0 = paramValue.substring(0, 255);
				paramValue = paramValue.substring(255);
			}else{
				paramValue0 = paramValue.substring(0);
				paramValue = "";
			}
		
                        ArrayList params = new ArrayList();
		
			params.add(TSqlDbFactory.createParam(1,paramGroup));
			params.add(TSqlDbFactory.createParam(2,paramName));
			params.add(TSqlDbFactory.createParam(3,ordinal));
			params.add(TSqlDbFactory.createParam(4,paramValue0));
						
			TSqlDbFactory.write(res, insertNewParamQuery(dbTableName), params,
										"", false);
			
			ordinal++;				
		}
	  
    }
	
    
    /**
     * Transactional version of paramWrite: the delete and all inserts commit together or are
     * rolled back on a database error. A failure to start the transaction is also reported as
     * ESqlDbException. When release is true, the resource is released afterwards whether the call
     * succeeded or failed.
     */
    public static void paramWriteSaveMethod(ISqlDbResource res, String dbTableName, String paramGroup, String paramName, 
	String paramValue, boolean release ) throws ESqlDbException {
                
        int ordinal = 0;
        
        try {
            locStartTransaction(res);	

            deleteParam(res, dbTableName, paramGroup, paramName, false);			
                    
            String paramValue0;	
                            
            while(paramValue.length()>0){
                            
                if(paramValue.length()>255){
                        paramValue0 = paramValue.substring(0, 255);
                        paramValue = paramValue.substring(255);
                }else{
                        paramValue0 = paramValue.substring(0);
                        paramValue = "";
                }
                    
                        ArrayList params = new ArrayList();
                
                params.add(TSqlDbFactory.createParam(1,paramGroup));
                params.add(TSqlDbFactory.createParam(2,paramName));
                params.add(TSqlDbFactory.createParam(3,ordinal));
                params.add(TSqlDbFactory.createParam(4,paramValue0));
                        
                                
                TSqlDbFactory.write(res, insertNewParamQuery(dbTableName), params,
                                                        "", false);
                
                ordinal++;				
            }

            // If the commit fails, locCommitTransaction rolls back and throws a RuntimeException,
            // which passes both catch blocks below unchanged and still reaches the finally.
            locCommitTransaction(res);	
        }
        catch (SqlDbNoneTransactionException e) {
            locRollbackTransaction(res);
            throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", e);
        }
        catch (ESqlDbException e) {
            locRollbackTransaction(res);
            throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", e);
        }
        finally {
			if (release) {res.release();}
        }
    }
    
    /**
     * When release is true, the library is told to release the resource after this single delete.
     */
    public static void deleteParam(ISqlDbResource res, 
			String dbTableName, String paramGroup, String paramName, boolean release) 
					throws ESqlDbException {
    	
        ArrayList params = new ArrayList();
	
	params.add(TSqlDbFactory.createParam(1,paramGroup));
	params.add(TSqlDbFactory.createParam(2,paramName));
    
	TSqlDbFactory.write(res, deleteParamQuery(dbTableName), params, 
				"", release);
    }
    
    
    /**
     * Removes every parameter of a group in one statement; docDescriptionsClear uses it to wipe
     * all document descriptions.
     */
    public static void deleteParamsByGroup(ISqlDbResource res, String dbTableName, String groupName, 
    						boolean release ) throws ESqlDbException {
        ArrayList params = new ArrayList();
    	
    	params.add(TSqlDbNamedFactory.createParam("groupName",groupName));
    	
    	TSqlDbNamedFactory.write(res, deleteParamsByGroup(dbTableName), params, 
    				"", release);	
    }
        
        
	/*
		usuwanie parametrów, których nazwa zaczyna się od podanej maski
	*/
	public static void paramValueDeleteByMask(ISqlDbResource res, String dbTableName, String paramGroup, String paramNameMask) 
					throws ESqlDbException, SqlDbNoneTransactionException {
				
		// Turns the mask into a prefix pattern, so the mask "Desc" deletes names such as "Desc",
		// "Desc0" and "Desc12". A % or _ inside the mask keeps its LIKE meaning.
		paramNameMask += "%";
		
                ArrayList params = new ArrayList();
		
		params.add(TSqlDbFactory.createParam(1,paramGroup));
		params.add(TSqlDbFactory.createParam(2,paramNameMask));
	
                try{
                    // Always passes release true, so the resource is given up after this delete.
                    TSqlDbFactory.write(res, deleteParamByMaskQuery(dbTableName), params, "", true);
                }
	catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }
        
  	
	/**
	 * Unpacks a data-exchange struct into the optional boolean CommentObligatory, which is false
	 * when absent, and the required string table DescriptionsTab. It then writes them through
	 * docDescriptionsWrite inside that method's own transaction. A missing required field raises
	 * UdrException, which is reported as ESqlDbException.
	 */
	public static void docDescriptionsWriteDataExchange(ISqlDbResource sqlRes, String docTypeKeyForId, 
					UdrStruct struct, boolean release) throws ESqlDbException{
		
		try {
			boolean commentObligatory = false;
			if(struct.hasField("CommentObligatory")){
				commentObligatory = struct.getFieldBooleanValue("CommentObligatory");	
			}
			
			UdrTable table = struct.getFieldTableValue("DescriptionsTab");
			// Copied into an array because docDescriptionsWrite takes String[]; each element is
			// cast to String.
			String[] descriptions = new String[table.getCount()];
			for(int i=0;i<table.getCount();i++){
				descriptions[i] = (String)table.getValue(i);
			}
			
				docDescriptionsWrite(sqlRes, docTypeKeyForId, commentObligatory, descriptions, true, release);
			}
			catch(UdrException e){
				throw new ESqlDbException("Zapis opisu dokumentu do bazy brak wymaganego pola  ", e);		
			}
			catch(ESqlDbException e){
				throw new ESqlDbException("Nie mozna zapisac parametru dokumentu  ", e);
			}
		}										
		
	
	/**
	 * Stores a header parameter named by the key, whose value is "<count>;<0|1>", plus one
	 * parameter per description named key+index, all in the DocDescription group of Config. For
	 * example, key "R" with 2 descriptions and an obligatory comment gives "R" = "2;1", with "R0"
	 * and "R1" holding the texts. With useTransaction false, the writes run inside whatever
	 * transaction the caller already has.
	 */
	public static void docDescriptionsWrite(ISqlDbResource sqlRes, String docTypeKeyForId, boolean commentObligatory
    		,String[] descriptions, boolean useTransaction, boolean release) throws ESqlDbException{
		
		try {
			
			if(useTransaction){
				locStartTransaction(sqlRes);
			}
			
			String sDescCount = ";0";
			if(commentObligatory){
				sDescCount = ";1";
			}
			// The count comes first; for example, 3 descriptions that are not obligatory give
			// "3;0", which docDescriptionsRead splits on ";".
			sDescCount = descriptions.length + sDescCount;
			paramWrite(sqlRes, "Config", TDbConstants.ConfigGroup.DocDescription, docTypeKeyForId.toString(), 
				sDescCount);

			for(int i=0;i<descriptions.length;i++){
				// Only indexes 0 to length-1 are rewritten; docDescriptionsClear removes the whole
				// group when a full reset is needed.
				paramWrite(sqlRes, "Config", TDbConstants.ConfigGroup.DocDescription, docTypeKeyForId.toString()+i,
					descriptions[i]);
			}
			if (useTransaction) {
				locCommitTransaction(sqlRes);
			}		
		}
		catch (SqlDbNoneTransactionException e) {
			// The transaction could not be started and nothing was written yet, so no rollback is
			// attempted on this path.
			throw new ESqlDbException("Blad przy zapisie parametrow dokumentu", e);
			}						
			catch(ESqlDbException e){
				if(useTransaction){
					locRollbackTransaction(sqlRes);
				}
				throw new ESqlDbException("Blad przy zapisie parametrow dokumentu", e);
			}
		finally{
				// Runs even when the commit throws its RuntimeException.
				if(release) sqlRes.release();
			}			
		}		
	
	
	/**
	 * Removes every document description header and text in one delete on the Config table.
	 */
	public static void docDescriptionsClear(ISqlDbResource sqlRes, boolean release) throws ESqlDbException{
		try {
			deleteParamsByGroup(sqlRes, "Config", TDbConstants.ConfigGroup.DocDescription, false);
		}				
		finally {
			if(sqlRes!=null){
				if(release) sqlRes.release();						
			}
		}		
	}
       	
	/**
	 * Reverses docDescriptionsWrite: it reads the "<count>;<flag>" header for the key, then reads
	 * one text per index into a string table. Any ESqlDbException raised while reading produces a
	 * default struct with CommentObligatory false and an empty Texts table instead of an error.
	 */
	public static UdrStruct docDescriptionsRead(ISqlDbResource sqlRes, String docTypeKeyForId, boolean release) throws ESqlDbException, UdrException {
		
			try {	
				
				TBasicUdrStruct specificStruct = new TBasicUdrStruct();
                TBaseUdrTable table;

				String descCount = readParam(sqlRes, "config", TDbConstants.ConfigGroup.DocDescription, docTypeKeyForId.toString(), false);
				boolean commentObligatory = false;
				// A header without ";" is taken whole as the count and leaves CommentObligatory
				// false, and a flag other than 0 or 1 also leaves it false. For example, "2;1"
				// gives a count of 2 and true.
				if(descCount.contains(";")){
					String arrayDesc[] = descCount.split("[;]");
					descCount = arrayDesc[0];
					if(arrayDesc[1].equalsIgnoreCase("0")){
						commentObligatory = false;
					}else if(arrayDesc[1].equalsIgnoreCase("1")){
						commentObligatory = true;
					}				
				}
				specificStruct.addBooleanValue("CommentObligatory", commentObligatory);
				table = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			
				// With no header row, descCount is empty and the returned struct has
				// CommentObligatory but no Texts field, whereas the error path below always adds
				// Texts.
				if( descCount.length() > 0){
					// A non-numeric count throws NumberFormatException, which is not caught here,
					// though the finally block still releases the resource.
					int descCount0 = new Integer(descCount);
					String val;
				
					for(int i=0;i<descCount0;i++){
						val = readParam(sqlRes, "config", TDbConstants.ConfigGroup.DocDescription
							,docTypeKeyForId.toString()+i, false);
						table.addElement(val);					
					}	
					specificStruct.addTableValue("Texts", table);

				}
				return specificStruct;	
			}
			catch (ESqlDbException e) {
				TBasicUdrStruct specificStruct = new TBasicUdrStruct();
				specificStruct.addBooleanValue("CommentObligatory", false);
				specificStruct.addTableValue("Texts", new TBaseUdrTable(UdrStruct.FieldType.STRING));
				return specificStruct;
			}		
			finally {
				if(release) sqlRes.release();							
			}
			
		}
		
		/**
		 * Returns Config rows changed after lastUpdate, excluding groups starting with "___", each
		 * as a flat five-field struct through TConfigListUdrRowConverter. The iterator is
		 * requested with release false, and when release is true the finally block releases the
		 * resource as this method returns the iterator.
		 */
		public static UdrClosableIterator configReadListSinceLastUpdate( ISqlDbResource sqlRes
				,IDateTime lastUpdate, boolean release ) throws ESqlDbException {			
			
			try{

				return TSqlDbFactory.readIteratorWithRowConv( sqlRes, selectConfigsWithLastUpdate
						,TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
						new TConfigListUdrRowConverter(), false);

			}
			catch( ESqlDbException e ) {
				throw new ESqlDbException( e.getMessage(), e );
			}
			finally {
				if(release) sqlRes.release();						
			}
		}
                
                /**
                 * Turns posGroupUdrId into the integer key through udrIDFactory before binding,
                 * and reports a UdrException from that conversion as ESqlDbException. Here release
                 * is both passed to the library and applied in the finally block when the resource
                 * is not null.
                 */
                public static UdrClosableIterator posConfigReadListSinceLastUpdateForPosGroup( ISqlDbResource sqlRes, UdrIdentifier posGroupUdrId, IDateTime lastUpdate, IUdrIdFactory udrIDFactory, boolean release ) throws ESqlDbException { 
                    try{
                        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                        params.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
                        params.add(TSqlDbNamedFactory.createParam("posGroupId", udrIDFactory.getIntFromId(posGroupUdrId)));
                        return TSqlDbNamedFactory.readIteratorWithRowConv( 
                                sqlRes, 
                                selectConfigsWithLastUpdateForPosGroup,
                                params,
                                new TConfigListUdrRowConverter(), 
                        	release);

                    }
                    catch( ESqlDbException e ) {
                            throw new ESqlDbException( e.getMessage(), e );
                    } catch (UdrException e) {
                        throw new ESqlDbException( e.getMessage(), e );                        
                    }
                    finally {
                            if(sqlRes!=null && release) sqlRes.release();						
                    }                
                }
		
		
	/**
	 * Deletes exactly the rows named by the structs in one statement by ORing one (group, name,
	 * ordinal) triple per struct, bound at positions 3i+1 to 3i+3. For example, two structs give
	 * "(...) OR (...)" bound at positions 1-3 and 4-6.
	 */
	public static void deleteConfigList( UdrStruct[] configList, ISqlDbResource sqlRes, boolean release) throws ESqlDbException{						
		try{

			String query="DELETE FROM Config WHERE ";
		
			ArrayList params = new ArrayList();
			for(int i = 0; i < configList.length; i++){
				if (i > 0) query += " OR ";
				query += " (ParamGroup = ?  AND ParamName = ? AND Ordinal = ?) ";
			
				params.add( TSqlDbFactory.createParam(i*3+1,configList[i].getFieldStringValue("ParamGroup") ));
				params.add( TSqlDbFactory.createParam(i*3+2,configList[i].getFieldStringValue("ParamName" )));
				params.add( TSqlDbFactory.createParam(i*3+3,configList[i].getFieldIntegerValue("Ordinal") ));		
			}		
			// Skipping the write for an empty array avoids executing "DELETE FROM Config WHERE "
			// with no condition.
			if(configList.length>0){
				TSqlDbFactory.write(sqlRes, query, params, "", false);
			}
		}
		catch(UdrException e){
			throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
		}
		finally {
			if(release) sqlRes.release();						
		}
	}
	
	/**
	 * Does the inverse of deleteConfigList: it deletes every Config row outside the "___" groups
	 * whose key triple matches none of the structs, ANDing one "differs in group, name or ordinal"
	 * clause per struct. With an empty array no clause is added, so all such rows are deleted.
	 */
	public static void deleteConfigWithAreNotInList( UdrStruct[] configList, ISqlDbResource sqlRes, boolean release) throws ESqlDbException{						
		try{
			String query="DELETE FROM Config WHERE SUBSTRING(ParamGroup,1,3)!='___' ";
						
			ArrayList params = new ArrayList();
			for(int i = 0; i < configList.length; i++){
				query += " AND ";
				query += " (ParamGroup != ?  OR ParamName != ? OR Ordinal != ?) ";
			
				params.add( TSqlDbFactory.createParam(i*3+1,configList[i].getFieldStringValue("ParamGroup") ));
				params.add( TSqlDbFactory.createParam(i*3+2,configList[i].getFieldStringValue("ParamName" )));
				params.add( TSqlDbFactory.createParam(i*3+3,configList[i].getFieldIntegerValue("Ordinal") ));		
			}
			TSqlDbFactory.write(sqlRes, query, params, "", false);			
		}
		catch(UdrException e){
			throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
		}
		finally {
			if(release) sqlRes.release();						
		}
	}
		
	/**
	 * Inserts all structs as one batch of semicolon-separated INSERT statements in a single write,
	 * binding five positional parameters per struct at 5i+1 to 5i+5. Unlike insertNewParamQuery,
	 * it takes LastUpdate from the struct, which keeps the remote timestamps.
	 * copyConfigsFromRemoteDatabases calls deleteConfigList first so the keys are free.
	 */
	public static void writeConfigList( UdrStruct[] configList, 
			ISqlDbResource sqlRes, boolean release) throws ESqlDbException{			
	
		try{
			ArrayList params = new ArrayList();
			String query = "";
			for(int i=0; i<configList.length; i++){			
				query += "INSERT INTO Config(ParamGroup,ParamName,Ordinal,ParamValue,LastUpdate)";			
				query += "  VALUES (?,?,?,?,?);"; 		
			
				params.add( TSqlDbFactory.createParam((i*5)+1,configList[i].getFieldStringValue("ParamGroup") ));
				params.add( TSqlDbFactory.createParam((i*5)+2,configList[i].getFieldStringValue("ParamName" )));
				params.add( TSqlDbFactory.createParam((i*5)+3,configList[i].getFieldIntegerValue("Ordinal") ));
				params.add( TSqlDbFactory.createParam((i*5)+4,configList[i].getFieldStringValue("ParamValue")));
				params.add( TSqlDbFactory.createParam((i*5)+5,configList[i].getFieldDateValue("LastUpdate") ));
                    
			}
                
                
			// Here release is passed to the library, and this method has no finally block of its
			// own.
			TSqlDbFactory.write(sqlRes, query, params, "", release);
	    }
		catch(UdrException e){
			throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
		}
	}
	
	/**
	 * Returns every Config row, unfiltered and unordered, as one struct per row without merging
	 * chunks.
	 */
	public static UdrClosableIterator configReadAll(ISqlDbResource sqlRes, boolean release) throws ESqlDbException{			
		
		try{
			
            return TSqlDbFactory.readIteratorWithRowConv( sqlRes, selectAllConfigs
            		,TSqlDbFactory.createEmptyParamList(),	new TConfigListUdrRowConverter(), release);
			
		}
		catch( ESqlDbException e ) {
			throw new ESqlDbException( e.getMessage(), e );
		}		
	}

	/**
	 * Pulls the Config rows changed remotely since the "Config" last-update time stored locally.
	 * In one local transaction it deletes the matching local rows and inserts the remote ones.
	 * Afterwards it stamps the current time as the new last update; this write comes after the
	 * commit, outside the transaction, and it is the call that receives the release flag.
	 */
	public static void copyConfigsFromRemoteDatabases(ISqlDbResource sqlRemoteRes, ISqlDbResource sqlRes, 
			boolean releaseRemote, boolean release) throws ESqlDbException{
		try {
			
            try {
				locStartTransaction(sqlRes);
			
				ArrayList lst = new ArrayList();
                // The local last-update time is read from sqlRes, while the rows themselves come
                // from sqlRemoteRes.
                UdrClosableIterator iter = TDbLibConfigTable.configReadListSinceLastUpdate(sqlRemoteRes, 
                		TDbLibLastUpdate.lastUpdateReadByName(sqlRes, "Config", false), 
                		releaseRemote);
                    
                while(iter.next()){
                      	lst.add(iter.getCurrentValue());
                }    
                    
               	iter.close();
               
               	// The list is copied into a UdrStruct[] for the array-based delete and write
               	// helpers.
               	Object objVal[] = lst.toArray();    
               
               	UdrStruct paramArray[] = new UdrStruct[objVal.length];
                    
               	for(int i=0;i<paramArray.length;i++){
                	paramArray[i] = (UdrStruct)objVal[i];
                }
                
               	// Deleting and then inserting each key acts as an upsert, and nothing is written
               	// when no row changed.
               	if(paramArray.length>0){
               		TDbLibConfigTable.deleteConfigList(paramArray, sqlRes, false);
               		TDbLibConfigTable.writeConfigList(paramArray,sqlRes, false);
               	}
				
               	locCommitTransaction(sqlRes);	
                    
               	TDbLibLastUpdate.lastUpdateWrite(sqlRes, "Config", TDateTimeFactory.createDateTime(), false, release);
               
            }
            catch( ESqlDbException e ) {
				// Rolls back and rethrows the original exception unchanged.
				locRollbackTransaction(sqlRes);		
				throw e;
            }
            catch(SqlDbNoneTransactionException e){
				throw new ESqlDbException("Blad przy otwieraniu transakcji copyConfigsFromRemoteDatabases", e);
            }					
		}
		catch( UdrException e ) {
			// Rolls back the local transaction and reports the UdrException as ESqlDbException.
			locRollbackTransaction(sqlRes);
			throw new ESqlDbException(e.getMessage(), e);
		}				            
	}
	
	
	/**
	 * Reads every Config row from sqlLocalRes and deletes from sqlRes all non-"___" rows whose key
	 * is not among them, so afterwards sqlRes holds no such key that sqlLocalRes lacks.
	 * releaseRemote governs the reading resource and release governs the deleting one.
	 */
	public static void deleteConfigsFromLocalDatabases(ISqlDbResource sqlLocalRes, ISqlDbResource sqlRes
			, boolean releaseRemote, boolean release) throws ESqlDbException{
		try {
				ArrayList lst = new ArrayList();
		            
            	UdrClosableIterator iter = TDbLibConfigTable.configReadAll(sqlLocalRes, releaseRemote);
                    
                while( iter.next() ) {
	                lst.add( iter.getCurrentValue() );
                }    
                    
               	iter.close();
               	               	
               	Object objVal[] = lst.toArray();    
               
               	UdrStruct paramArray[] = new UdrStruct[objVal.length];
                    
               	for(int i=0;i<paramArray.length;i++){
                	paramArray[i] = (UdrStruct)objVal[i];
                }                      
                                                        		
               	TDbLibConfigTable.deleteConfigWithAreNotInList(paramArray, sqlRes, release);
				                                 
        }
		catch( UdrException e ) {
			throw new ESqlDbException( e.getMessage(), e );
		}				
	}
	
	/**
	 * Maps the integer DocumentType of the struct to the parameter name used in the
	 * DocFormatNumber group, then rewrites that parameter only if DocNumberFormat differs from the
	 * stored value. Most ids go through TDbLibDocument.getConfigDocumentFormatForDocType, and the
	 * rest map to fixed names.
	 */
	public static void docNumberFormatWriteDataExchange(ISqlDbResource sqlRes, 
                UdrStruct structFormatNumbering, boolean release) throws ESqlDbException {  			
		try {
			String docType = "";
			int docTypeId = structFormatNumbering.getFieldIntegerValue("DocumentType");

			// Ids 0 to 28 are handled; any other id leaves docType at its initial value.
			switch(docTypeId){
				case 0:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.PAY_IN ); 
					break;
				case 1:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.PAY_OUT );
					break;
				case 2:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.NON_CANCEL_RECEIPT );
					break;
				case 3:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.INVOICEFORRECEIPT);
					break;
				case 4:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.RECEIPTREFUND );
					break;
				case 5:
					docType = "CashierClearing";
					break;
				case 6:
					docType = "CashierPartClearing";
					break;
				case 7:
					docType = "FiscalDaily";
					break;
				case 8:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.FORMULA );
					break;
				case 9:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.FORMULA_CORRECTION );
					break;    
                                case 10:
                                    docType="MiniMarektDoc1001";
                                    break;
				case 11:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.DOMESTIC_RELEASE );
					break;  
				case 12:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.RECEIPTEXTERNALRELEASE );
					break; 
				case 13:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.EXTERNALRELEASE );
					break; 
				case 14:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.NOTAOBCIAZENIOWA );
					break; 
				case 15:
					docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.WYDANIE_PREZENTU );        
					break;
				case 16:
                    docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN );
					break;
                                case 17:
                                    docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.PRZESUNIECIE_TOWARU );
                                    break;
                                    
                                    
                                    case 18:
                                    docType = "MiniMarektDoc1002";
                                    break;  
                                    
                                    case 19:
                                    docType = "MiniMarektDoc1003";
                                    break;  
                                    
                                    case 20:
                                    docType = "MiniMarektDoc1004";
                                    break;  
                                    
                                    case 21:
                                    docType = "MiniMarektDoc1005";
                                    break;  
                                    
                                    
                                    case 22:
                                    docType = "MiniMarektDoc1006";
                                    break;  
                                    
                                    
                                    case 23:
                                    docType = "MiniMarektDoc1007";
                                    break;  
                                    
                                    
                                    case 24:
                                    docType = "MiniMarektDoc1008";
                                    break;  
                                    
                                    case 25:
                                    docType = "MiniMarektDoc1009";
                                    break;  
                                    
                                    
                                    case 26:
                                    docType = "MiniMarektDoc1010";
                                    break;  
                                    
                                    
                                    case 27:
                                    docType = "MiniMarektDoc1013";
                                    break;                                      
                            
                                case 28:
                                        docType = TDbLibDocument.getConfigDocumentFormatForDocType( TDbLibDocument.DocType.RECEIPTREFUNDINVOICE );
                                        break;
				default:
					break;
			}
			
			// readParam returns an empty string when nothing is stored, so a new non-empty format
			// is written and an unchanged format is skipped.
			String oldFormatEndEx = readParam(sqlRes, "config", "DocFormatNumber", docType, false);
			if (!structFormatNumbering.getFieldStringValue("DocNumberFormat").equals(oldFormatEndEx)) {
				// paramWrite deletes and rewrites the parameter without a transaction of its own.
				paramWrite(sqlRes, "Config", "DocFormatNumber", docType, structFormatNumbering.getFieldStringValue("DocNumberFormat"));
			}
		}
		catch(UdrException e){
			throw new ESqlDbException("DataExchange - dodanie/modyfikacja formatów numerowania dokumentów ", e);		
		}
		catch(ESqlDbException e){
			throw new ESqlDbException("DataExchange - dodanie/modyfikacja formatów numerowania dokumentów ", e);
		}
		finally {
			if(release) sqlRes.release();							
		}
	}
        
        
   /**
    * Unlike configReadAll, this merges the chunks of each parameter into one Value/Name/ParamGroup
    * record, and the ordering of the query is required for that merge.
    */
   public static UdrClosableIterator configReadAllParams( ISqlDbResource res, boolean release ) throws ESqlDbException {
	   try {
		   
           return TSqlDbFactory.readIteratorWithVertConv( res, getSelectAllConfigsOrderByParamGroupParamNameOrdinal()
					,TSqlDbFactory.createEmptyParamList(), new TGroupParamsVerticalConverter(), release );
        } 
			catch(ESqlDbException e){
				throw new ESqlDbException(e.getMessage(), e);
        }
    }
        
        
    /**
     * Maps a resource shortage at start into SqlDbNoneTransactionException, which callers treat as
     * "no transaction opened".
     */
    private static void locStartTransaction(ISqlDbResource sqlRes) throws SqlDbNoneTransactionException {
        try {
            sqlRes.startTransaction();
        }
        catch(SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commit errors roll the transaction back and are rethrown as an unchecked exception.
     */
    private static void locCommitTransaction(ISqlDbResource sqlRes) {
        try {

            sqlRes.commitTransaction(); 

        } catch (SQLException e) {
            locRollbackTransaction(sqlRes);
            // The exception is unchecked, so it bypasses the ESqlDbException handlers of callers
            // and reaches their finally blocks.
            throw new RuntimeException("Blad przy zatwierdzaniu transakcji", e);
        } catch (SqlDbOutOfResourcesException e) {
            locRollbackTransaction(sqlRes);
            throw new RuntimeException("Blad przy zatwierdzaniu transakcji", e);
         }
    }

    /**
     * Rollback failures are only printed, so the caller's original exception is the one that
     * propagates.
     */
    private static void locRollbackTransaction(ISqlDbResource sqlRes) {
        try {

			sqlRes.rollbackTransaction();

           } catch (SQLException e) {
            e.printStackTrace();
         } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Turns each result row into a five-element array in the fixed order ParamGroup, ParamName,
	 * Ordinal, ParamValue, LastUpdate. convertColumnMap declares that layout, and convertRow looks
	 * the columns up by name in the map it receives.
	 */
	private static class TConfigListUdrRowConverter implements UdrRowConverter {
	
	    @Override
	    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap clm) {
	
	    	UdrRowConverter.UdrColumnMap specClm = UdrFactory.createColumnMap();
	    	
	        specClm.put("ParamGroup",TSqlDbFactory.createColumnMapItem( 0, UdrStruct.FieldType.STRING ));
	        specClm.put("ParamName",TSqlDbFactory.createColumnMapItem( 1, UdrStruct.FieldType.STRING ));
	        specClm.put("Ordinal",TSqlDbFactory.createColumnMapItem( 2, UdrStruct.FieldType.INTEGER ));
	        specClm.put("ParamValue",TSqlDbFactory.createColumnMapItem( 3, UdrStruct.FieldType.STRING ));
	        specClm.put("LastUpdate",TSqlDbFactory.createColumnMapItem( 4, UdrStruct.FieldType.DATE ));
	
	        return specClm;
	    }
	
	    @Override
	    public Object[] convertRow(UdrRowConverter.UdrColumnMap clm, Object[] row) {
	
		Object val[] = new Object[5];
		val[ 0 ] = row[ clm.get( "ParamGroup" ).getColumnNumber() ];
		val[ 1 ] = row[ clm.get( "ParamName" ).getColumnNumber() ];		
		// Ordinal is converted through its text form into the integer type the map declares.
		val[ 2 ] = TNumbersFactory.createNumber(row[ clm.get( "Ordinal" ).getColumnNumber() ].toString()).asInteger();		
		val[ 3 ] = row[ clm.get( "ParamValue" ).getColumnNumber() ];
		// Expects a java.sql.Date, matching the DATE type declared for LastUpdate in the map.
		val[ 4 ] = (Date) row[ clm.get( "LastUpdate" ).getColumnNumber() ];
				
		return val;		
	    }
	}
	
	
	/**
	 * Collapses consecutive rows of one parameter into a single record. isNewRow decides where a
	 * parameter ends, convertRowList concatenates the ParamValue chunks of the collected rows in
	 * the order received, and convertColumnMap declares the three output fields Value, Name and
	 * ParamGroup. It depends on queries sorted by group, name and ordinal.
	 */
	private static class TGroupParamsVerticalConverter implements UdrVerticalConverter{

        
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap cMap) {
			
			UdrRowConverter.UdrColumnMap specClm = UdrFactory.createColumnMap();
			
			specClm.put("Value",TSqlDbFactory.createColumnMapItem( 0, UdrStruct.FieldType.STRING ));
			specClm.put("Name",TSqlDbFactory.createColumnMapItem( 1, UdrStruct.FieldType.STRING ));
			specClm.put("ParamGroup",TSqlDbFactory.createColumnMapItem( 2, UdrStruct.FieldType.STRING ));
	
	        return specClm;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap cMap,
				ArrayList<Object[]> rows) throws UdrException {
			
			Object value[] = new Object[3];
			String strValue = new String();
			
			// sklejenie kolejnych czesci wartosci parametru
			for( int i = 0; i < rows.size(); i++ ) {
				// Rows arrive in query order, so the ORDER BY on Ordinal puts chunk 0 first; for
				// example, chunks "ab" and "cd" give "abcd".
				strValue+= (String) rows.get(i)[cMap.get("ParamValue").getColumnNumber()];					
			}
			
			value[0] = strValue;
			
			String strValName_i1 = "";
			
			// Name and group are taken from the first row, since every row in the list shares
			// them, ignoring case, under isNewRow's rule.
			value[1] = (String)(rows.get(0)[ cMap.get("ParamName").getColumnNumber() ]);
			
			value[2] = (rows.get(0)[ cMap.get("ParamGroup").getColumnNumber() ]);
			
			return value;	
		}

		@Override
		public boolean isNewRow(UdrRowConverter.UdrColumnMap cMap, Object[] row,
				Object[] prevRow) {
			
			UdrRowConverter.UdrColumnMapItem val = cMap.get("ParamName");			
			String strVal = (String)(row[val.getColumnNumber()]);
			String strVal2 = (String)(prevRow[val.getColumnNumber()]);
			
			UdrRowConverter.UdrColumnMapItem val3 = cMap.get("ParamGroup");
			String strVal3 = (String)(row[val3.getColumnNumber()]);
			String strVal4 = (String)(prevRow[val3.getColumnNumber()]);
			
			
			// Compares name and group without regard to case, so rows named "Foo" and "foo" in one
			// group are merged into one record, while a difference in either field starts a new
			// one.
			if(strVal.equalsIgnoreCase(strVal2) && strVal3.equalsIgnoreCase(strVal4)){
				return false;
			}
			
			return true;
		}
	}
	
}
