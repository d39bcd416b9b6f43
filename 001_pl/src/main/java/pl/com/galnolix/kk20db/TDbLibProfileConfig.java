/*
 * Keeps named parameters in SQL tables as rows keyed by group, name and ordinal, and copies the
 * shared Config table between a local and a remote database. A single value is stored as
 * 255-character chunks numbered by Ordinal, written by paramWrite or paramWriteSaveMethod and
 * glued back together by TGroupParamsVerticalConverter when readParam or readParamGroup reads it.
 * Config sync reads local rows through TConfigListUdrRowConverter into UdrStruct arrays, which the
 * delete and write list methods turn into batched SQL on the remote resource. Each method takes an
 * ISqlDbResource and, when its autoRelease flag is set, releases it in a finally block, so the
 * caller must not reuse that resource afterwards.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// -------------------------------------------------------------------------- //

public class TDbLibProfileConfig {
  
  // -------------------------------------------------------------------------- //
  
  static private String selectConfigsWithLastUpdate = 
    "SELECT * FROM Config WHERE LastUpdate > :LastUpdate AND SUBSTRING(ParamGroup,1,3)!='___' ";
  
  /**
   * Both Config selects return every column; TConfigListUdrRowConverter then picks the five fields
   * by name. The since-last-update select skips any group whose first three characters are '___',
   * and deleteConfigWithAreNotInList skips the same groups, so those rows stay local to each
   * database.
   */
  static private String selectAllConfigs = 
    "SELECT * FROM Config ";
  
  /**
   * The table name is spliced into the SQL text because an identifier cannot be bound as a
   * parameter, so callers must pass a plain table name; group and name go through :named
   * parameters.
   */
  static private String selectParam(String tableName) {
    return "SELECT * FROM " + tableName + 
            " WHERE ParamGroup = :ParamGroup " +
            " AND ParamName=:ParamName ";
  }

  /**
   * The ORDER BY is what lets the vertical converter work: chunks of one name arrive next to each
   * other and in Ordinal order, so concatenating them in sequence rebuilds the value.
   */
  static private String selectParamGroupQuery( String tableName ) {
    return "SELECT * FROM " + tableName + 
            " WHERE ParamGroup= :ParamGroup " +
            " ORDER BY ParamGroup,ParamName,Ordinal";
  }

  /**
   * LastUpdate is stamped by the database's getDate() at insert time, unlike writeConfigList,
   * which copies the LastUpdate of the source row.
   */
  static private String insertNewParamQuery( String tableName) {
    return "INSERT INTO " + tableName + "(ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) " + 
            "VALUES(:ParamGroup,:ParamName,:Ordinal,:ParamValue,getDate())";
  }
  
  /**
   * Deletes every chunk of one parameter regardless of Ordinal, which is why a write can start
   * again at ordinal 0.
   */
  static private String deleteParamQuery( String tableName ) {
    return "DELETE FROM " + tableName +
            " WHERE ParamGroup= :ParamGroup " + 
            "AND ParamName= :ParamName ";
  }
  
  /**
   * LIKE matching; paramValueDeleteByMask adds the trailing %, so the caller passes only a prefix.
   */
  static private String deleteParamByMaskQuery( String tableName ) {
    return "DELETE FROM " + tableName +
            " WHERE ParamGroup= :ParamGroup " + 
            "AND ParamName like :ParamName ";
  }
  
  // -------------------------------------------------------------------------- //
  
  static UdrClosableIterator readParamGroup( final ISqlDbResource resource, 
                                    final String tableName, 
                                    final String paramGroup )
                                           throws ESqlDbException {
      // The iterator yields one UdrStruct per parameter name, with fields Value and Name, built
      // from all its chunk rows; true lets the iterator release the resource itself.
      return TSqlDbNamedFactory.readIteratorWithVertConv( 
                                            resource, 
                                            selectParamGroupQuery(tableName), 
                                            TSqlDbNamedFactory.createOneStringParamList("ParamGroup", paramGroup), 
                                            new TGroupParamsVerticalConverter(), 
                                            true);
  }
  
  // -------------------------------------------------------------------------- //
  
  public static String readParam(final ISqlDbResource resource,
                                 final String tableName,
                                 final String paramGroup, 
                                 final String paramName,
                                 final boolean autoRelease ) throws ESqlDbException, UdrException {
    // Stays "" when no row matches, so a missing parameter and an empty one read the same.
    String ret = "";
    try {        
      
      ArrayList params = new ArrayList<>();
      params.add( TSqlDbNamedFactory.createParam("ParamGroup", paramGroup) );
      params.add( TSqlDbNamedFactory.createParam("ParamName", paramName) );

      // Reuses the group converter, so the rows of the one name are merged into a single value
      // before the loop sees them.
      UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithVertConv( 
                                        resource, 
                                        selectParam(tableName), 
                                        params, 
                                        new TGroupParamsVerticalConverter(), 
                                        autoRelease);

      // Each pass overwrites ret, so if several grouped rows came back the last one wins; with
      // group and name both fixed, normally a single grouped row comes back.
      while( iter.next() ) {
        ret  = iter.getCurrentValue().getFieldStringValue("value");
      }
      iter.close(); 

    } finally {
      // Releases the resource even when the query or the converter throws, after which the
      // resource must not be used again by the caller.
      if( autoRelease )
       resource.release();
    }
    return ret;
  }
  
  // -------------------------------------------------------------------------- //
  
  static void paramWrite(ISqlDbResource resource,
                         String tableName,
                         String paramGroup, 
                         String paramName,
                         String newParamValue ) throws ESqlDbException {                            

    // Passes false so the resource stays held for the inserts that follow; old chunks are removed
    // first so a shorter new value leaves no stale higher ordinals behind.
    deleteParam(resource, tableName, paramGroup, paramName, false);
    
    //podzielenie na czesci po 255 znakow ( dla duzych blobow )
    int ordinal = 0;                                                            
    // A value of 600 characters becomes ordinal 0 with characters 0-254, ordinal 1 with 255-509
    // and ordinal 2 with the last 90; an empty value inserts nothing, so after the delete the
    // parameter reads back as "". A null value throws here, after the delete has already run.
    while( newParamValue.length() > 0 ) {                                       
      String partOfParamValue;                                                  
      // Exactly 255 characters goes to the else branch and is written as one chunk; only longer
      // text is split.
      if( newParamValue.length() > 255 ){                                       
        partOfParamValue = newParamValue.substring(0, 255);                     
        newParamValue = newParamValue.substring(255);                           
      } else {                                                                  
        partOfParamValue = newParamValue.substring(0);                          
        newParamValue = new String("");                                         
      }  
      
      ArrayList params = new ArrayList<>();
      params.add( TSqlDbNamedFactory.createParam("ParamGroup", paramGroup) );
      params.add( TSqlDbNamedFactory.createParam("ParamName", paramName) );
      params.add( TSqlDbNamedFactory.createParam("Ordinal", ordinal) );
      params.add( TSqlDbNamedFactory.createParam("ParamValue", partOfParamValue) );

      // One INSERT per chunk with autoRelease false, so the resource stays usable for the next
      // chunk and for the caller.
      TSqlDbNamedFactory.write(resource, insertNewParamQuery(tableName), params, "", false);                         
                                                                                
      ordinal++;                                                                
    }   
  }
  
  // -------------------------------------------------------------------------- //
  
  static void paramWriteSaveMethod(ISqlDbResource resource,
                                   String tableName,
                                   String paramGroup, 
                                   String paramName, 
                                   String newParamValue, 
                                   boolean autoRelease) throws ESqlDbException {
    
    // Same delete-then-insert chunking as paramWrite; the only difference is that this version can
    // release the resource in finally, even when a chunk insert fails part way.
    try {
                               
      deleteParam(resource, tableName, paramGroup, paramName, false);

      //podzielenie na czesci po 255 znakow ( dla duzych blobow )
      int ordinal = 0;                                                            
      // The loop ends once the remaining text has been consumed.
      while( newParamValue.length() > 0 ) {                                       
        String partOfParamValue;                                                  
        // For a 300-character value this takes characters 0-254 as ordinal 0, and the next pass
        // takes the remaining 45 as ordinal 1.
        if( newParamValue.length() > 255 ){                                       
          partOfParamValue = newParamValue.substring(0, 255);                     
          newParamValue = newParamValue.substring(255);                           
        } else {                                                                  
          partOfParamValue = newParamValue.substring(0);                          
          newParamValue = new String("");                                         
        }  

        ArrayList params = new ArrayList<>();
        params.add( TSqlDbNamedFactory.createParam("ParamGroup", paramGroup) );
        params.add( TSqlDbNamedFactory.createParam("ParamName", paramName) );
        params.add( TSqlDbNamedFactory.createParam("Ordinal", ordinal) );
        params.add( TSqlDbNamedFactory.createParam("ParamValue", partOfParamValue) );

        // Each chunk insert leaves the resource held; it is released only in the finally below,
        // once all chunks are written.
        TSqlDbNamedFactory.write(resource, insertNewParamQuery(tableName), params, "", false);                         

        // Ordinal numbers the chunks from 0 upward; the group select sorts on it to put them back
        // in order.
        ordinal++;                                                                
      }   
    } finally {
      if( autoRelease )
       resource.release();
    }
  }
  
  // -------------------------------------------------------------------------- //

  static void deleteParam(ISqlDbResource resource,
                           String tableName, 
                           String paramGroup, 
                           String paramName,
                           boolean autoRelease) throws ESqlDbException {

    // Used by both write methods with autoRelease false so the delete does not give the resource
    // away before the inserts.
    try {

      ArrayList params = new ArrayList<>();
      params.add( TSqlDbNamedFactory.createParam("", paramGroup) );
      params.add( TSqlDbNamedFactory.createParam("", paramName) );
      // Matches every ordinal of the given group and name in one statement.
      TSqlDbNamedFactory.write(resource, deleteParamQuery(tableName), params, "", autoRelease);

    } finally {
      // The resource is released here when asked, whether the delete succeeds or throws.
      if( autoRelease )
       resource.release();
    }

  }
  
  // -------------------------------------------------------------------------- //
  
  static void paramValueDeleteByMask( ISqlDbResource resource,
                                      String tableName, 
                                      String paramGroup, 
                                      String paramName ) throws EDbControllerException, 
                                                                EDbNoneTransactionException {
    // For paramName "ab" the pattern becomes "ab%", deleting every name that starts with "ab"; any
    // % or _ already in the name also acts as a LIKE wildcard.
    paramName += "%";
    ArrayList params = new ArrayList<>();
    params.add( TSqlDbNamedFactory.createParam("ParamGroup", paramGroup) );
    params.add( TSqlDbNamedFactory.createParam("ParamName", paramName) );
  
    try {
      // SQL errors reach the caller as EDbControllerException with the original as cause.
      TSqlDbNamedFactory.write(resource, deleteParamByMaskQuery(tableName), params, "", true);
    }catch ( ESqlDbException exc ) {
      // Keeps the original message and cause so callers see the SQL error text.
      throw new EDbControllerException(exc.getMessage(), exc);  
    } finally {
      // This method always releases, so callers must not use the resource afterwards.
      resource.release();
    }
  }

  // -------------------------------------------------------------------------- //
  
  static UdrClosableIterator configReadListSinceLastUpdate(ISqlDbResource resource,
                                                      IDateTime lastUpdate,
                                                      boolean autoRelease) throws EDbControllerException{
    
    try {      
      
      // Picks rows whose LastUpdate is strictly later than the given time, so a row stamped
      // exactly at that time is not returned again.
      return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectConfigsWithLastUpdate, 
                                                         TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", lastUpdate), 
                                                         new TConfigListUdrRowConverter(), 
                                                         false);
    } catch ( ESqlDbException exc ) {
      // Wraps the SQL error so callers catch only EDbControllerException.
      throw new EDbControllerException(exc.getMessage(), exc);    
    } finally {
      // Runs when the method returns the iterator, before the caller has read any row, so callers
      // that still need to iterate must pass false.
      if( autoRelease )
        resource.release();
    }
  }
  
  // -------------------------------------------------------------------------- //
  
  static void deleteConfigList(UdrStruct [] structList, 
                                       ISqlDbResource resource,
                                       boolean autoRelease) throws EDbControllerException {
  
    
    // Builds one DELETE whose WHERE is an OR of (group, name, ordinal) triples, one per struct.
    try {
      
      // With two structs the text becomes "DELETE FROM Config WHERE (...) OR (...)", and params
      // holds six entries, three per struct, in placeholder order.
      String  query = "DELETE FROM Config "+
                                 "WHERE ";
      
      ArrayList params = new ArrayList<>();
      
      for(int i = 0; i < structList.length; i++){
        if( i > 0 )
          query += " OR ";
        // Each struct reuses the same placeholder names; the params list is filled in the same
        // order the placeholders appear in the text.
        query += " (ParamGroup = "+                                      ":ParamGroup "+
                             " AND ParamName = "+                        ":ParamName"+
                             " AND Ordinal = "+                          ":Ordinal) ";
        
        // A struct missing one of these fields throws UdrException, which is mapped to
        // EDbControllerException below.
        params.add( TSqlDbNamedFactory.createParam("ParamGroup", structList[i].getFieldStringValue("ParamGroup")) );
        params.add( TSqlDbNamedFactory.createParam("ParamName", structList[i].getFieldStringValue("ParamName")) );
        params.add( TSqlDbNamedFactory.createParam("Ordinal", structList[i].getFieldIntegerValue("Ordinal")) );
      }
      // An empty list would leave "WHERE " with nothing after it, so the write runs only when
      // there is at least one struct.
      if( structList.length > 0 )
        TSqlDbNamedFactory.write(resource, query, params, "", false);
    } catch ( UdrException exc ) {
      // Field lookups that fail on a struct are reported with the method name in the message and
      // the UdrException as cause.
      throw new EDbControllerException("B\u0142\u0105d w metodzie deleteConfigList  " + exc.getMessage(), exc);       
    } catch (ESqlDbException exc) {
      // Database errors from the delete are wrapped the same way as field errors, so callers see
      // one exception type.
      throw new EDbControllerException("B\u0142\u0105d w metodzie deleteConfigList  " + exc.getMessage(), exc);    
    } finally {
      // Releases only when asked; copyConfigsFromRemoteDatabases passes false so its transaction
      // keeps the resource.
      if( autoRelease )
        resource.release();
    }
  }
   
  // -------------------------------------------------------------------------- //
  
  static void deleteConfigWithAreNotInList(UdrStruct [] structList, 
                                       ISqlDbResource resource,
                                       boolean autoRelease) throws EDbControllerException {
  
    
    // Deletes every non-'___' row whose key matches none of the listed structs: each struct adds
    // an AND of "differs in group OR name OR ordinal".
    try {
      
      // With an empty list no AND is added, so every row outside the '___' groups is deleted.
      String  query = "DELETE FROM Config "+"WHERE SUBSTRING(ParamGroup,1,3)!='___' ";
      
      ArrayList params = new ArrayList<>();
      
      // Each struct adds one more AND clause, so the WHERE grows with the list length.
      for(int i = 0; i < structList.length; i++){
        query += " AND ";
        query += " (ParamGroup != "+                                      ":ParamGroup "+
                             " OR ParamName != "+                        ":ParamName"+
                             " OR Ordinal != "+                          ":Ordinal) ";
        
        // Bound in the same order as the :ParamGroup, :ParamName and :Ordinal placeholders of the
        // clause just added.
        params.add( TSqlDbNamedFactory.createParam("ParamGroup", structList[i].getFieldStringValue("ParamGroup")) );
        params.add( TSqlDbNamedFactory.createParam("ParamName", structList[i].getFieldStringValue("ParamName")) );
        params.add( TSqlDbNamedFactory.createParam("Ordinal", structList[i].getFieldIntegerValue("Ordinal")) );
      }
      // Runs even for an empty list, unlike deleteConfigList, because the base WHERE is already
      // complete.
      TSqlDbNamedFactory.write(resource, query, params, "", false);
    } catch ( UdrException exc ) {
      // Field lookup errors are wrapped in EDbControllerException with the UdrException as cause.
      throw new EDbControllerException("B\u0142\u0105d w metodzie deleteConfigList  " + exc.getMessage(), exc);       
    } catch (ESqlDbException exc) {
      // Database errors from the delete are wrapped the same way, so callers catch one exception
      // type.
      throw new EDbControllerException("B\u0142\u0105d w metodzie deleteConfigList  " + exc.getMessage(), exc);    
    } finally {
      // Releases only when asked; deleteConfigsFromLocalDatabases forwards its own flag for the
      // remote resource.
      if( autoRelease )
        resource.release();
    }
  }
   
  // -------------------------------------------------------------------------- //
  
  static void writeConfigList(UdrStruct [] structList, 
                                       ISqlDbResource resource,
                                       boolean autoRelease) throws EDbControllerException {
  
    // Sends all inserts as one batch: the text is a series of INSERT statements separated by
    // semicolons, each with its own five placeholders.
    try {
      ArrayList params = new ArrayList<>();
      
      String  query = "";
          
      // Three structs give three INSERT statements and fifteen params in statement order.
      for(int i = 0; i < structList.length; i++){     
        query += "INSERT INTO Config(ParamGroup,ParamName,Ordinal,ParamValue,LastUpdate)  "+
                                 "VALUES (:ParamGroup,:ParamName,:Ordinal,:ParamValue,:LastUpdate);";
        
        params.add( TSqlDbNamedFactory.createParam("ParamGroup", structList[i].getFieldStringValue("ParamGroup")) );
        params.add( TSqlDbNamedFactory.createParam("ParamName", structList[i].getFieldStringValue("ParamName")) );
        params.add( TSqlDbNamedFactory.createParam("Ordinal", structList[i].getFieldIntegerValue("Ordinal")) );
        params.add( TSqlDbNamedFactory.createParam("ParamValue", structList[i].getFieldStringValue("ParamValue")) );
        // Copies the source row's LastUpdate, so the target keeps the time the row changed locally
        // rather than the time of the copy.
        params.add( TSqlDbNamedFactory.createParam("LastUpdate", structList[i].getFieldDateValue("LastUpdate")) );
      }

      // Passes autoRelease to the write and also releases in finally when it is set.
      TSqlDbNamedFactory.write(resource, query, params, "", autoRelease);   
           
    } catch (UdrException exc) {
        // Field lookup errors while building the batch are wrapped in EDbControllerException with
        // the UdrException as cause.
        throw new EDbControllerException("B\u0142\u0105d w metodzie deleteConfigList  " + exc.getMessage(), exc);        
    } catch (ESqlDbException exc) {
      // Database errors from the batch insert are wrapped the same way.
      throw new EDbControllerException("B\u0142\u0105d w metodzie deleteConfigList  " + exc.getMessage(), exc);    
    } finally {
      // Releases only when asked; copyConfigsFromRemoteDatabases passes false here and releases
      // the remote resource itself.
      if( autoRelease )
        resource.release();
    }
  }
   
  // -------------------------------------------------------------------------- //
  
  static UdrClosableIterator configReadAll(ISqlDbResource resource, 
                                                        boolean autoRelease) throws EDbControllerException{
    // Reads the whole Config table, including '___' groups, through the same five-field row
    // converter.
    try {     
      // Yields one UdrStruct per table row; unlike the group read, rows are not merged.
      return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAllConfigs, 
                                                        TSqlDbNamedFactory.createEmptyParamList(), 
                                                        new TConfigListUdrRowConverter(), 
                                                        autoRelease);   
    } catch ( ESqlDbException exc ) {
      // SQL errors reach the caller as EDbControllerException with the original as cause.
      throw new EDbControllerException(exc.getMessage(), exc);    
    } finally {
      // Runs before the caller has read any row of the returned iterator, so callers that still
      // need to iterate must pass false.
      if( autoRelease )
        resource.release();
    }
  }

  // -------------------------------------------------------------------------- //
  
  static void copyConfigsFromRemoteDatabases(ISqlDbResource resource, 
                                             ISqlDbResource remoteResource,
                                             boolean autoRelease, 
                                             boolean autoReleaseRemote) throws EDbControllerException {

    // Order: open a remote transaction, read the local rows changed since the remote's recorded
    // last update, replace their keys on the remote, commit, then record the current time as the
    // remote's new last update.
    try {                        
      locStartTransaction(remoteResource);
      try {
        ArrayList<UdrStruct> localConfigList = new ArrayList<>();
        // The last-update time comes from the remote side, so only local changes made after the
        // previous copy are sent again.
        UdrClosableIterator it = configReadListSinceLastUpdate( resource, TDbLibLastUpdate.lastUpdateReadByName(remoteResource, "Config", false), autoRelease );
        while( it.next() ){
          UdrStruct struct = it.getCurrentValue();
          localConfigList.add(struct);
        }
        // Closed before any remote write, so the local read is finished before the remote delete
        // and insert run.
        it.close();
        // Turns the collected rows into a UdrStruct array, the type the delete and write list
        // methods take.
        Object [] objList = localConfigList.toArray();
        UdrStruct [] structList = new UdrStruct[objList.length];
        for( int i = 0; i < objList.length; i++ )
          structList[i] = (UdrStruct)objList[i];
          
        // Delete then insert on the same keys turns each copy into a replace instead of adding a
        // second row with the same group, name and ordinal.
        if( structList.length > 0 ) {
          deleteConfigList ( structList, remoteResource, false );
          writeConfigList ( structList, remoteResource, false );
        }
        
        // A commit failure is only printed by locCommitTransaction, so the method goes on to write
        // the last-update time.
        locCommitTransaction( remoteResource );
        
        // Written after the commit, so this timestamp update is not part of the rolled-back work
        // if the copy itself fails.
        TDbLibLastUpdate.lastUpdateWrite(remoteResource, "Config", TDateTimeFactory.createDateTime(), false, autoReleaseRemote );
      } catch(EDbControllerException exc) {
        // Any failure in the read, delete or insert undoes the remote changes before the exception
        // is passed on.
        locRollbackTransaction( remoteResource );
        throw exc;
      } 
    } catch(EDbNoneTransactionException exc) {
      // A transaction that could not be started is reported as EDbControllerException; nothing was
      // written yet, so there is no rollback.
      throw new EDbControllerException("Blad przy otwieraniu tranzakcji copyConfigsFromRemoteDatabases", exc);
    } catch(UdrException exc) {
      // Struct field errors also undo the remote changes before they are wrapped.
      locRollbackTransaction( remoteResource );
      throw new EDbControllerException(exc.getMessage(), exc);
    } finally {
      // Both resources are released here when their flags ask for it, after either success or
      // failure.
      if( autoReleaseRemote )
       remoteResource.release();
      if( autoRelease )
       resource.release();
    }
  }
   
  // -------------------------------------------------------------------------- //
  
  static void deleteConfigsFromLocalDatabases(ISqlDbResource resource, 
                                             ISqlDbResource remoteResource,
                                             boolean autoRelease, 
                                             boolean autoReleaseRemote) throws EDbControllerException {

    // Reads all local rows, then deletes on the remote side every non-'___' row whose key is
    // absent locally, so rows removed locally disappear on the remote too.
    try {                            
      ArrayList<UdrStruct> localConfigList = new ArrayList<>();
      // Reads every local row, not just those changed since the last update, because the remote
      // delete needs the full set of keys.
      UdrClosableIterator it = configReadAll( resource, autoRelease );
      while( it.next() ){
        UdrStruct struct = it.getCurrentValue();
        localConfigList.add(struct);
      }
      // The local iterator is closed before the remote delete runs.
      it.close();
      Object [] objList = localConfigList.toArray();
      UdrStruct [] structList = new UdrStruct[objList.length];
      for( int i = 0; i < objList.length; i++ )
        structList[i] = (UdrStruct)objList[i];

      // An empty local table leaves the key list empty, which removes every non-'___' row on the
      // remote.
      deleteConfigWithAreNotInList( structList, remoteResource, autoReleaseRemote );

    } catch(UdrException exc) {
      // Struct field errors from the local rows are wrapped in EDbControllerException.
      throw new EDbControllerException(exc.getMessage(), exc);
    } finally {
      // Both resources are released here when their flags ask for it, on success and on failure.
      if( autoReleaseRemote )
       remoteResource.release();
      if( autoRelease )
       resource.release();
    }
  }
   
  // -------------------------------------------------------------------------- //
  
  private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {   
    // Maps both start failures to EDbNoneTransactionException, which
    // copyConfigsFromRemoteDatabases catches separately from other errors.
    try {
      resource.startTransaction();
    } catch (SqlDbNoneTransactionException exc) {
      throw new EDbNoneTransactionException(exc.getMessage(), exc);
    } catch (SqlDbOutOfResourcesException exc) {
      throw new EDbNoneTransactionException(exc.getMessage(), exc);
    } 
  }
  
  // -------------------------------------------------------------------------- //
   
  private static void locCommitTransaction(ISqlDbResource resource) {
    // Failures are printed and swallowed, so callers cannot tell whether the commit took effect.
    try {
      resource.commitTransaction();
    } catch (SQLException exc) {
      exc.printStackTrace();
    } catch (SqlDbOutOfResourcesException exc) {
      exc.printStackTrace();
    } 
  }
  
  // -------------------------------------------------------------------------- //
  
  private static void locRollbackTransaction(ISqlDbResource resource) {
      // Like commit, rollback failures are printed and not rethrown, so the caller's own exception
      // is the one that propagates.
      try{
        resource.rollbackTransaction();
      }catch(SQLException exc){
        exc.printStackTrace();
      }catch(SqlDbOutOfResourcesException exc){
        exc.printStackTrace();
      }
  }
 
  // -------------------------------------------------------------------------- //
    
  static private class TConfigListUdrRowConverter implements UdrRowConverter {
  
    /**
     * Fixes the output layout: ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate at
     * positions 0 to 4, with their field types, whatever column order the query returned.
     */
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap origColumnMap) {
    
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();

      ret.put("ParamGroup", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
      ret.put("ParamName", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("Ordinal", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      ret.put("ParamValue", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
      ret.put("LastUpdate", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
      return ret;
    }
    
    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] oldRow) {
      // Copies each field by the column number the given map holds for it into the fixed slot
      // declared above.
      Object [] newRow = new Object[5];
      newRow[0] = oldRow[columnMap.get("ParamGroup").getColumnNumber()];
      newRow[1] = oldRow[columnMap.get("ParamName").getColumnNumber()];
      // Ordinal goes through its string form and the number factory so it is stored as an integer,
      // matching the INTEGER type in the map.
      newRow[2] = TNumbersFactory.createNumber( oldRow[columnMap.get("Ordinal").getColumnNumber()].toString() ).asInteger();
      newRow[3] = oldRow[columnMap.get("ParamValue").getColumnNumber()];
      // LastUpdate is cast to java.sql.Date to match the DATE field type.
      newRow[4] = (Date)oldRow[columnMap.get("LastUpdate").getColumnNumber()];
      return newRow;  
    }
  }
    
  // -------------------------------------------------------------------------- //
  
  static private class TGroupParamsVerticalConverter implements UdrVerticalConverter {
    /**
     * Each grouped row has two fields: the concatenated Value at 0 and the Name at 1.
     */
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap baseColumnMap) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("Value", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
      ret.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      return ret;
    }    

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> values) throws UdrException {
      Object[] ret = new Object[2];
      String value = new String();
      String name;

      // Joins the ParamValue chunks in list order; with the group query sorted by Ordinal, rows
      // ("a",0,"xx") and ("a",1,"yy") give ["xxyy","a"].
      for(int i = 0; i < values.size();i++){
        Object []  currentRow = values.get(i);
        value = value + (String)currentRow [columnMap.get("ParamValue").getColumnNumber()];
      }

      ret[0] = value;

      name = "";
      Object []  currentRow = values.get(0);
      // All rows in the list share one name up to letter case, so the first row's spelling is the
      // one kept.
      ret[1] = (String)currentRow [columnMap.get("ParamName").getColumnNumber()];
      return ret;
    }

    /**
     * A new grouped row starts when ParamName changes, compared ignoring case, so "Port" followed
     * by "port" is merged into one value.
     */
    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] currentValue, Object[] previousValue) {
      
      boolean ret = true;

      UdrRowConverter.UdrColumnMapItem currentMapItem = columnMap.get("ParamName");

      if (( (String)currentValue[currentMapItem.getColumnNumber()] ).equalsIgnoreCase( (String)previousValue[currentMapItem.getColumnNumber()]) )
       ret = false;

      return ret;
    }
  } 
}
// -------------------------------------------------------------------------- //
