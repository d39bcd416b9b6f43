/*
 * Maps the UnitName table to and from UdrStruct records, and every public method follows the same
 * path. It builds SQL text from the private query helpers, binds numbered parameters through
 * TSqlDbFactory, and turns result rows into structs through one of the nested row converters.
 * Deleting only sets IsActive to 0, so readers filter on IsActive where they need live rows. Each
 * method takes an ISqlDbResource; when closeResource is true, or always in some readers, the
 * method releases that resource in its finally block. A caller that reuses a resource must pass
 * false and release it itself.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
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

public class TDbLibUnitName {

    /**
     * Column order here sets the position of each column in the result rows, and
     * TUnitNameUdrRowConverter finds those columns through the column map. Adding a column here
     * therefore also needs a matching entry in the converter.
     */
    private static String selectQuery() {
        return "SELECT Creation,LastUpdate,IsActive,UnitNameId,Name,Precission, ExternalId FROM UnitName";
    }
    private static String readQuery() {
        return selectQuery()+
        		" WHERE UnitNameId=?";
    }
    /**
     * Unlike unitNameReadAll, this filter is always applied, so only active units come back.
     */
    private static String readAllQuery() {
        return selectQuery()+
        		" WHERE isActive = 1 ";
    }
    /**
     * Deliberately left open after four placeholders, which bind IsActive, Name, Precission and
     * ExternalId as built by addParams. Each caller appends the Creation and LastUpdate values
     * plus the closing parenthesis.
     */
    private static String insertQuery() {
        return "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?";
    }
    /**
     * getdate() is the SQL Server current-time function, so both timestamps come from the database
     * clock.
     */
    private static String insertNowDateQuery() {
        return insertQuery()+",getdate(),getdate())";
    }
    private static String insertWithLastUpdateQuery() {
        return insertQuery()+",?,?)";
    }
    /**
     * Binds Creation as parameter 5 and lets the database stamp LastUpdate.
     */
    private static String insertWithDateQuery() {
        return insertQuery()+",?,getDate())";
    }
    /**
     * Leaves the WHERE clause to the variants below, so parameter 5 onward depends on which
     * variant is used.
     */
    private static String updateQuery() {
        return "UPDATE UnitName SET  IsActive=?,Name=? , Precission=?,ExternalId=? ";
    }
    private static String updateNowDateQuery() {
        return updateQuery()+",LastUpdate=getdate()  WHERE UnitNameId=?";
    }
    private static String updateWithLastUpdateQuery() {
        return updateQuery()+",LastUpdate=?  WHERE UnitNameId=?";
    }
    /**
     * With lastUpdateAsParam true the placeholders are 4 + Creation + LastUpdate + id = 7;
     * otherwise 6, with LastUpdate taken from getDate(). The parameter lists built in
     * unitNameWrite follow exactly these counts.
     */
    private static String updatWithDateQuery(boolean lastUpdateAsParam) {
    	if(lastUpdateAsParam) return updateQuery()+",Creation=?,LastUpdate=? WHERE UnitNameId=?";
        return updateQuery()+",Creation=?,LastUpdate=getDate()  WHERE UnitNameId=?";
    }
    /**
     * Inserts with an explicit UnitNameId, which is why callers may prefix SET IDENTITY_INSERT.
     * Placeholder count is 7 with lastUpdateAsParam, else 6, with the id always last.
     */
    private static String insertWithIdDateQuery(boolean lastUpdateAsParam) {
        if(lastUpdateAsParam)
            return    "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate,UnitNameId) VALUES(?,?,?,?,?,?,?)" ;
        return  "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate,UnitNameId) VALUES(?,?,?,?,?,getDate(),?)";
    }
    /**
     * Soft delete: the row stays in place and is only marked inactive.
     */
    private static String deleteQuery() {
        return "UPDATE UnitName SET IsActive=0 WHERE UnitNameId=?";
    }
    /**
     * Used only as an existence probe and to fetch the stored LastUpdate for the timestamp
     * comparison in unitNameWrite.
     */
    private static String getIsUnitName() {
		    return "Select LastUpdate from UnitName WHERE UnitNameId=?";

    }
    /**
     * Counts products that reference the unit; unitNameDeleteById refuses to deactivate a unit
     * while this count is above zero.
     */
    private static String getIsUnitNameOnProduct(){
    	return "Select count(P.UnitNameId) as Ile from Product P,UnitName U WHERE U.UnitNameId=? and U.UnitNameId=P.UnitNameId" ;
    	
    }
    
    
    
    /**
     * Runs the product-reference count first, reading with close flag false so the resource stays
     * open for the second statement. Only then does it issue the soft delete with the caller's
     * closeResource. The returned struct holds just UnitNameId and IsDeleted=true, not the full
     * row.
     */
    public static UdrStruct unitNameDeleteById( UdrIdentifier identifier, ISqlDbResource p_Resource, boolean closeResource) throws EDbControllerException, EDbNoneTransactionException {
	   
       final String errorMessage = "";
       try {
  	     
            UdrStruct struct = null;
            struct=TSqlDbFactory.readStructWithRowConv(p_Resource, getIsUnitNameOnProduct() ,TSqlDbFactory.createOneIntIdParamList( identifier,JCentralDbControllerFactory.getUdrIdFactory()),TSqlDbFactory.createOneIntUdrRowConverter("Count","Ile"),errorMessage,false);
            // Example: if two products use this unit, Count is 2, the exception is thrown and the
            // UPDATE never runs.
            if( struct.getFieldIntegerValue("Count").intValue()>0) throw new EDbControllerException("Nie można usunąć jednostki miary jeśli jakikolwiek towar ma ją ustawioną");
            
            TSqlDbFactory.write( p_Resource, deleteQuery(), TSqlDbFactory.createOneIntIdParamList( identifier,
                                                                          JCentralDbControllerFactory.getUdrIdFactory()),
                                                                                                  errorMessage,
                                                                                                  closeResource );
        } catch( ESqlDbException ex ) {
            throw new EDbControllerException(ex.getMessage(), ex );
        } catch( UdrException ex ) {
            throw new EDbControllerException(ex.getMessage(), ex );
        } finally {
            // Releasing here as well as passing closeResource to write means both the factory and
            // this method may act on the resource when the flag is true.
            if (closeResource)
            p_Resource.release();
        }
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("UnitNameId", identifier);
        struct.addBooleanValue("IsDeleted", true);
        return struct;
    }
    /**
     * Binds the identifier as an int through the central id factory for the WHERE clause. Row ids
     * in the result are then built with the caller's p_UdrIdFactory inside the converter.
     */
    public static UdrStruct unitNameReadById( UdrIdentifier identifier,ISqlDbResource p_Resource, IUdrIdFactory p_UdrIdFactory, boolean closeResource ) throws EDbControllerException {
        try {
            return TSqlDbFactory.readStructWithRowConv( p_Resource, 
                                                        readQuery(),
                                                        TSqlDbFactory.createOneIntIdParamList( identifier,
                                                                                               JCentralDbControllerFactory.getUdrIdFactory()),
                                                        new TUnitNameUdrRowConverter(p_UdrIdFactory),
                                                        "blad UnitNameReadById", closeResource );
        } catch( ESqlDbException ex ) {
            throw new EDbControllerException(ex.getMessage(), ex );
        } finally {
        	if (closeResource)
        	p_Resource.release();
        }
    }
    /**
     * Returns an iterator over active units only. The resource is released in finally whatever the
     * caller wants, and the factory is also told to close it (last argument true).
     */
    public static UdrClosableIterator unitNameReadListForBuffer( ISqlDbResource p_Resource,
                                                                 IUdrIdFactory p_UdrFactory
                                                               ) throws EDbControllerException {
        // Empty list, because readAllQuery has no placeholders.
        ArrayList params = new ArrayList();
        try {
           
            return TSqlDbFactory.readIteratorWithRowConv( p_Resource,
                                                          readAllQuery(),
                                                          params, new TUnitNameUdrRowConverter(p_UdrFactory),true );
                                                        
        } catch( ESqlDbException ex ) {
            throw new EDbControllerException(ex.getMessage(), ex );
        } finally {
            p_Resource.release();
        }
    }
    /**
     * Unlike the other readers this one uses TSqlDbNamedFactory and lets ESqlDbException escape
     * instead of wrapping it in EDbControllerException.
     */
    public static UdrClosableIterator unitNameReadAll( ISqlDbResource p_Resource,
                                                       IUdrIdFactory p_UdrIdFactory,
                                                       boolean justReadable,
                                                       boolean closeResource
                                                     )
    throws ESqlDbException {
        String selectQuery = selectQuery();
       
        // With justReadable false every row is returned, inactive ones included, and their
        // IsDeleted field is true.
        if( justReadable ) {
            selectQuery += " WHERE IsActive = 1";
        }
        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv( p_Resource,
                                                               selectQuery, TSqlDbNamedFactory.createEmptyParamList(),
                                                               new TUnitNameUdrRowConverter(p_UdrIdFactory),
                                                               closeResource);
        } finally {
            if( closeResource ) {
                p_Resource.release();
            }
        }
    }
    /**
     * Builds parameters 1 to 4 shared by every insert and update query: IsActive, Name, Precission
     * and ExternalId. Callers append 5 and up to match the chosen query text.
     */
    private static ArrayList<ISqlDbStatementParam>  addParams(UdrStruct p_UnitName) throws UdrException{
    	ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	try {
            // Inverts the flag: IsDeleted true binds IsActive 0, false binds 1.
            params.add( TSqlDbFactory.createParam(1,p_UnitName.getFieldBooleanValue("IsDeleted")==true?0:1));
            params.add( TSqlDbFactory.createParam(2,p_UnitName.getFieldStringValue("Name")));
            params.add( TSqlDbFactory.createParam(3,p_UnitName.getFieldIntegerValue("Precission")));
            // ExternalId is optional in the struct; when the field is absent an empty string is
            // bound so the placeholder count stays at four.
            if (p_UnitName.hasField("ExternalId"))    
            	params.add( TSqlDbFactory.createParam(4,p_UnitName.getFieldStringValue("ExternalId")));
            else
            	params.add( TSqlDbFactory.createParam(4,"")); 
            return params;
        } catch( UdrException ex ) {
            throw ex;
        }
    	
    }
    /**
     * Chooses between insert and update by whether UnitNameId is null, then picks the query
     * variant by writeMode. The struct is returned; on the paths that insert a row, it is first
     * merged with a struct carrying the id returned by the write. All UdrException and
     * ESqlDbException errors are wrapped in EDbControllerException.
     */
    public static UdrStruct unitNameWrite( UdrStruct p_UnitName,ISqlDbResource p_Resource,
    		                               String p_Description,
    		                               TDbLib.WriteMode writeMode,
    		                               boolean p_IdentityInsert,
    		                               boolean closeResource )
                                 throws EDbControllerException, EDbNoneTransactionException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        
        try {
            final UdrIdentifier udrUnitNameId = p_UnitName.getFieldIdentifierValue("UnitNameId");
            int unitNameId=-1;
            // Null id means a new row: the database assigns the id and the write call's result is
            // taken as that id.
            if( udrUnitNameId.isNull()  ) {
            	params = addParams(p_UnitName);
            	 // In the synchronization and regeneration modes, Creation comes from the incoming
            	 // struct as parameter 5 and LastUpdate is stamped by the database.
            	 if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode==TDbLib.WriteMode.REGENERATEDATABASE) {
                     params.add( TSqlDbFactory.createParam(5, p_UnitName.getFieldDateValue("Creation")));
                     unitNameId = TSqlDbFactory.write(p_Resource, insertWithDateQuery(), params,p_Description,closeResource);
            	 }
             if (writeMode == TDbLib.WriteMode.NORMAL) 
                unitNameId = TSqlDbFactory.write(p_Resource, insertNowDateQuery(), params, p_Description,closeResource);
             // If writeMode matched neither branch above, no statement ran and the identifier
             // below is built from the initial -1.
             TBasicUdrStruct uS = new TBasicUdrStruct();
             uS.addIdentifierValue("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(unitNameId));
             p_UnitName = UdrFactory.combineUdrStruct(p_UnitName, uS);
            } else {
            	params= addParams(p_UnitName);
            	
            	    // In plain SYNCHRONIZATION a record with an id is always inserted with that
            	    // id, even if the row may already exist. Parameters are Creation (5) and the
            	    // id as int (6), matching insertWithIdDateQuery(false).
            	    if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
	            	params.add( TSqlDbFactory.createParam(5, p_UnitName.getFieldDateValue("Creation")));
		            params.add( TSqlDbFactory.createParam(6,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(p_UnitName.getFieldIdentifierValue("UnitNameId"))));
		            // When p_IdentityInsert is true, SQL Server's SET IDENTITY_INSERT is sent in
		            // the same batch so an explicit value can go into the identity column.
		            unitNameId=TSqlDbFactory.write(p_Resource,p_IdentityInsert?" SET IDENTITY_INSERT unitname ON; "+insertWithIdDateQuery(false):insertWithIdDateQuery(false) , params,"",closeResource);
                    TBasicUdrStruct uS = new TBasicUdrStruct();
                    uS.addIdentifierValue("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(unitNameId));
                    p_UnitName = UdrFactory.combineUdrStruct(p_UnitName, uS);

            	}
            	 // These modes first probe for the row: a successful read means it exists, and an
            	 // ESqlDbException from the read is taken to mean it does not.
            	 if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE ) {
            		boolean isExists=true;
            		try{
                    	UdrStruct struct=TSqlDbFactory.readStructWithRowConv(p_Resource, getIsUnitName() ,TSqlDbFactory.createOneIntIdParamList( p_UnitName.getFieldIdentifierValue("UnitNameId"),JCentralDbControllerFactory.getUdrIdFactory()),new TLastUpdateConverter(),"",false);
                    	// In REGENERATEDATABASE a stored row newer than the incoming one wins.
                    	// Example: stored LastUpdate later than the struct's LastUpdate means the
                    	// method returns early and writes nothing, though the finally block still
                    	// runs.
                    	if(writeMode == TDbLib.WriteMode.REGENERATEDATABASE )
                    	  if (struct.getFieldDateValue("LastUpdate").after(p_UnitName.getFieldDateValue("LastUpdate"))) return p_UnitName;
                     }
                     catch( ESqlDbException ex ) {
                    	 isExists=false;
                     }		
            		
            			 // Parameter 5 is Creation for both insert and update, since both query
            			 // variants place Creation right after the four addParams values.
            			 params.add( TSqlDbFactory.createParam(5, p_UnitName.getFieldDateValue("Creation")));
            			 
                    	boolean lastUpdateAsParam=false;
                        // REGENERATEDATABASE also carries the incoming LastUpdate (6) and shifts
                        // the id to 7. SYNCHRONIZATION_WITH_CHECK puts the id at 6 and lets
                        // getDate() stamp LastUpdate.
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE ) {
                            lastUpdateAsParam=true;
                        	params.add( TSqlDbFactory.createParam(6, p_UnitName.getFieldDateValue("LastUpdate")));
                        	params.add( TSqlDbFactory.createParam(7,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(p_UnitName.getFieldIdentifierValue("UnitNameId"))));
                        }
                        else
                           params.add( TSqlDbFactory.createParam(6,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(p_UnitName.getFieldIdentifierValue("UnitNameId"))));
                        
                            // The same parameter list serves both statements because
                            // insertWithIdDateQuery and updatWithDateQuery bind the same values in
                            // the same order for a given lastUpdateAsParam.
                            if(!isExists)
                            	TSqlDbFactory.write(p_Resource,p_IdentityInsert?" SET IDENTITY_INSERT unitname ON; "+insertWithIdDateQuery(lastUpdateAsParam):insertWithIdDateQuery(lastUpdateAsParam) , params,"",closeResource);
	            		    else TSqlDbFactory.write(p_Resource,updatWithDateQuery(lastUpdateAsParam) , params,"",closeResource);
            	}
                // An ordinary edit keeps Creation as stored, refreshes LastUpdate from the
                // database clock, and binds the id as parameter 5.
                if (writeMode == TDbLib.WriteMode.NORMAL){
                    params.add( TSqlDbFactory.createParam(5,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId( p_UnitName.getFieldIdentifierValue("UnitNameId"))));
                    TSqlDbFactory.write(p_Resource, updateNowDateQuery(), params, "",closeResource);
                }
            }
        } catch( UdrException exu ){
            
            throw new EDbControllerException("Błąd w funkcji TDbLibUnitName.UnitNameWrite "+exu.getMessage(),exu );
            
        } catch( ESqlDbException exs ) {
            throw new EDbControllerException("Błąd w funkcji TDbLibUnitName.UnitNameWrite "+exs.getMessage(),exs );
        } finally {
            // The read probe above passed false for closing, so this is where the resource is
            // released when the caller asked for it.
            if (closeResource )
            p_Resource.release();    
        }
        return p_UnitName;
    }
    
    /**
     * Like the NORMAL path of unitNameWrite, except that the caller's lastUpdateTime is written
     * instead of getdate(). writeMode and p_IdentityInsert are accepted but not consulted.
     */
    public static UdrStruct unitNameWriteWithLastUpdate( UdrStruct p_UnitName,IDateTime lastUpdateTime,ISqlDbResource p_Resource,
            					 String p_Description,
            					 TDbLib.WriteMode writeMode,
            					 boolean p_IdentityInsert,
					             boolean closeResource )
			              throws EDbControllerException, EDbNoneTransactionException {
    	ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
	
		try {
			final UdrIdentifier udrUnitNameId = p_UnitName.getFieldIdentifierValue("UnitNameId");
			int unitNameId=-1;
			if( udrUnitNameId.isNull()  ) {
				params = addParams(p_UnitName);
				// A new row gets lastUpdateTime as both Creation (5) and LastUpdate (6), so the
				// two timestamps are equal on insert.
				params.add( TSqlDbFactory.createParam(5, lastUpdateTime));
				params.add( TSqlDbFactory.createParam(6, lastUpdateTime));
				unitNameId = TSqlDbFactory.write(p_Resource, insertWithLastUpdateQuery(), params,p_Description,closeResource);
				TBasicUdrStruct uS = new TBasicUdrStruct();
				uS.addIdentifierValue("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(unitNameId));
				p_UnitName = UdrFactory.combineUdrStruct(p_UnitName, uS);
			} else {
				// Updating binds lastUpdateTime as 5 and the id as 6, matching
				// updateWithLastUpdateQuery; Creation is left as stored. The write result lands in
				// unitNameId but is not merged into the returned struct.
				params= addParams(p_UnitName);
				params.add( TSqlDbFactory.createParam(5, lastUpdateTime));
				params.add( TSqlDbFactory.createParam(6,JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(p_UnitName.getFieldIdentifierValue("UnitNameId"))));
				unitNameId=TSqlDbFactory.write(p_Resource,updateWithLastUpdateQuery() , params,"",closeResource);
			}
		} catch( UdrException exu ){
			throw new EDbControllerException("Błąd w funkcji TDbLibUnitName.UnitNameWrite "+exu.getMessage(),exu );
		} catch( ESqlDbException exs ) {
			throw new EDbControllerException("Błąd w funkcji TDbLibUnitName.UnitNameWrite "+exs.getMessage(),exs );
		} finally {
			if (closeResource )
				p_Resource.release();
		}
		return p_UnitName;
	}

    /**
     * Turns a UnitName result row into the eight-field struct layout used by the readers.
     * convertColumnMap declares the output positions, and convertRow fills them by looking up
     * source columns by name in the incoming map.
     */
    private static class TUnitNameUdrRowConverter implements UdrRowConverter {
        /**
         * Id factory supplied by the caller, used to build UnitNameId identifiers for every row
         * this converter produces.
         */
        private IUdrIdFactory locIdFactory = null;   
        TUnitNameUdrRowConverter(IUdrIdFactory p_UdrIdFactory) {
            locIdFactory = p_UdrIdFactory;
        }        
        /**
         * The incoming map is ignored; the output layout is fixed and its indices must match the
         * array positions assigned in convertRow.
         */
        public UdrRowConverter.UdrColumnMap convertColumnMap( UdrRowConverter.UdrColumnMap p_ColumnMap ) {
            UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("UnitNameId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            ret.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            ret.put("Precission", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            ret.put("IsDeleted", new TUdrColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            ret.put("IsReadOnly", new TUdrColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
            ret.put("Creation", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
            ret.put("LastUpdate", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
            ret.put("ExternalId", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
            return ret;
        }
        public Object[] convertRow( UdrRowConverter.UdrColumnMap p_ColumnMap, Object[]  p_Row ) throws UdrException {
            Object[] row = new Object[8];    
            // The raw key is normalised to an int by UdrFactory.getKeyIdAsInt before the
            // identifier is created.
            row[0] = (Object)locIdFactory.createFromInt((Integer)UdrFactory.getKeyIdAsInt(p_Row[p_ColumnMap.get("UnitNameId").getColumnNumber()] ));
            row[1] = p_Row[p_ColumnMap.get("Name").getColumnNumber()].toString();
            row[2] = (Integer)p_Row[p_ColumnMap.get("Precission").getColumnNumber() ];
            // Inverts IsActive into IsDeleted: 1 gives false and any other value gives true, so 0
            // gives true.
            row[3] = ((Integer)p_Row[p_ColumnMap.get("IsActive").getColumnNumber() ]==1?new Boolean(false):new Boolean(true));
            // IsReadOnly has no column in UnitName and is always false for rows read here.
            row[4] = new Boolean(false);
            row[5] = (java.sql.Date)p_Row[p_ColumnMap.get("CREATION").getColumnNumber()];
            row[6] = (java.sql.Date)p_Row[p_ColumnMap.get("LASTUPDATE").getColumnNumber()];
            row[7] = (String)p_Row[p_ColumnMap.get("ExternalId").getColumnNumber()];
           
            // A NULL ExternalId in the database is turned into an empty string, so readers always
            // get a non-null string.
            if (row[7]==null){
            	row[7]="";
            }
            return row;
        }        
    }
    /**
     * One-field converter used only by the existence probe in unitNameWrite, exposing the stored
     * LastUpdate for the REGENERATEDATABASE comparison.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

	    public UdrRowConverter.UdrColumnMap convertColumnMap( UdrRowConverter.UdrColumnMap p_ColumnMap ) {
		       	UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
		        ret.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
		       
		        return ret;
		    }
		    public Object[] convertRow( UdrRowConverter.UdrColumnMap p_ColumnMap, Object[]  p_Row ) throws UdrException {
		       Object[] row = new Object[1];
		       row[0] = (java.sql.Date)p_Row[p_ColumnMap.get("LastUpdate").getColumnNumber()];
		        return row;
		        }
		    }

    
     /**
      * Returns units changed at or after lastUpdateTime, ordered by LastUpdate, and can be limited
      * to active rows. As in unitNameReadListForBuffer, the resource is released in finally
      * unconditionally.
      */
     public static UdrClosableIterator unitNameReadListForBufferSinceLastUpdate(ISqlDbResource p_Resource, IUdrIdFactory p_UdrFactory, boolean activeRows, IDateTime lastUpdateTime) throws EDbControllerException {
	        try {
	        	return TSqlDbFactory.readIteratorWithRowConv(p_Resource, getSelectForReadingUnitNameSinceLastUpdate(activeRows), getSelectSinceLastUpdateParam(lastUpdateTime), new TUnitNameUdrRowConverter(p_UdrFactory), true);                                                      
	        } catch( ESqlDbException ex ) {
	            throw new EDbControllerException(ex.getMessage(), ex );
	        } finally {
	            p_Resource.release();
	        } 
    }
     
     /**
      * Example: activeRows true yields selectQuery() + " WHERE UnitName.LASTUPDATE>=? AND
      * UnitName.IsActive=1 ORDER BY UnitName.LASTUPDATE". With false the AND clause is absent, so
      * deactivated rows are included.
      */
     private static String getSelectForReadingUnitNameSinceLastUpdate(boolean activeRows) {
	        String query = selectQuery();

	        query += " WHERE UnitName.LASTUPDATE>=?";
	                
	        if( activeRows ) 
	            query += " AND UnitName.IsActive=1";
	       
	        query +=  " ORDER BY UnitName.LASTUPDATE";
	        
	        return query;
	    }
	
	    /**
	     * The single placeholder in the query above is bound as parameter 1.
	     */
	    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastUpdateTime){
	        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
	        params.add( TSqlDbFactory.createParam(1, lastUpdateTime));
	        return params;
	    }
     private static String getCountSelectSindLastUpdate() {
    	  // Counts every row changed since the given time, active or not, so it can be larger than
    	  // what unitNameReadListForBufferSinceLastUpdate returns with activeRows true.
    	  return "Select Count(*) as Ile From UnitName Where LastUpdate>=?";
     }
     /**
      * The resource description is read before the query so it can be put into the error message.
      * The resource is always released, and both exception types become the same
      * EDbControllerException without the original as cause.
      */
     static int unitNameCountSinceLastUpdate( ISqlDbResource p_Resource,IDateTime lastUpdateTime ) throws EDbControllerException {
	        final String errorMessage = p_Resource.getDbControllerDescription();
	        try {
	            UdrStruct struct = TSqlDbFactory.readStructWithRowConv(
	                                  p_Resource, getCountSelectSindLastUpdate(),
	                                  TSqlDbFactory.createOneDateTimeParamList( lastUpdateTime), 
	                                  TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
	                                  "", true );
	            return struct.getFieldIntegerValue("Count");  
	        } catch( UdrException ex ) {
	            throw new EDbControllerException("[TDbLibUnitName:unitNameCountSinceLastUpdate]"+errorMessage+"Wystąpił błąd przy odczycie ilości jednostek miary w bazie");
	        } catch( ESqlDbException ex ) {
	            throw new EDbControllerException("[TDbLibUnitName:unitNameCountSinceLastUpdate]"+errorMessage+"Wystąpił błąd przy odczycie ilości jednostek miary w bazie");
	        } finally {
	            p_Resource.release();
	        }
	    }
     
     
    private static String updateExtIdQuery() {
        // Matches on ExternalId among active rows only. If more than one active row shares the
        // ExternalId, all of them are updated, and binding IsActive 0 here deactivates them.
        return "UPDATE UnitName SET  IsActive=?,Name=? , Precission=? ,LastUpdate=getdate()  WHERE ExternalId=? and IsActive=1";
    }
    /**
     * Same statement text as insertNowDateQuery() once completed, with ExternalId bound as
     * parameter 4 by the caller.
     */
    private static String insertWithExtIdQuery() {
        return  "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,getdate(),getdate())" ;
    }
    /**
     * Existence probe for dataExchangeUnitNameWrite; the selected constant is never read, only
     * whether the read succeeds.
     */
    private static String getIsExtIdUnitName() {
		    return "Select 1 from UnitName WHERE ExternalId=? and IsActive=1";
    }
    /**
     * Matches on UnitNameId, so the value given to dataExchangeUnitNameDelete is compared with the
     * row id column.
     */
    private static String deleteExtQuery() {
        return "UPDATE UnitName SET IsActive=0 WHERE UnitNameId=?";
    }
    /**
     * No WHERE clause: every row in the table is marked inactive.
     */
    private static String deleteAllWithExtIdQuery() {
        return "Update UnitName  SET IsActive=0 ";
    }
    /**
     * Used by dataExchangeUnitNameReadExternal; only active rows with the given ExternalId match.
     */
    private static String selectExternalUnitName() {
	    	return "Select UnitNameId,ExternalId FROM UnitName WHERE ExternalId=? and IsActive=1";
  
    }
    /**
     * Imports a unit from an external feed keyed by the UnitNameExtId field. With no external id
     * it always inserts a new active row. With one, it updates the active row carrying that
     * ExternalId, or inserts one if none exists. Every failure surfaces as EDataExchangeException
     * with a message saying which step failed.
     */
    public static void dataExchangeUnitNameWrite( UdrStruct p_UnitName,ISqlDbResource p_Resource,String p_Description,boolean closeResource ) throws EDataExchangeException{
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
        	String extId= p_UnitName.getFieldStringValue("UnitNameExtId");
            int unitNameId=-1;           
            // Both null and empty external ids take the insert path, and the row is stored with an
            // empty ExternalId and IsActive 1.
            if(extId==null||extId.equals("")){
            	try{
            		params.add( TSqlDbFactory.createParam(1,1));
            		params.add( TSqlDbFactory.createParam(2,p_UnitName.getFieldStringValue("Name")));
                    params.add( TSqlDbFactory.createParam(3,p_UnitName.getFieldIntegerValue("Precission"))); 
                    params.add( TSqlDbFactory.createParam(4,""));
                    // The new id is merged into p_UnitName, but since the method returns void and
                    // the parameter is local, the caller does not see it.
                    try{	
                        unitNameId = TSqlDbFactory.write(p_Resource, insertNowDateQuery(), params,p_Description,closeResource);
                        TBasicUdrStruct uS = new TBasicUdrStruct();
                        uS.addIdentifierValue("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(unitNameId));
                        p_UnitName = UdrFactory.combineUdrStruct(p_UnitName, uS);
                    }catch( ESqlDbException e ) {
                    	throw new EDataExchangeException("Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy zapisie nowej jednostki "+e.getMessage(),e);
                    }
            	} catch (UdrException ue){
            		throw new EDataExchangeException("Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy zapisie nowej jednostki "+ue.getMessage(),ue);
            	}
            }else{
            	boolean isExists=true;
            	/*Czy istnieje juz jednostka o takim extId*/
            	try{
            		ArrayList<ISqlDbStatementParam> params1 = new ArrayList<ISqlDbStatementParam>();
            		params1.add( TSqlDbFactory.createParam(1,extId));
                	// Reads with close flag false so the resource survives for the following
                	// write; as in unitNameWrite, any ESqlDbException here counts as "not found".
                	TSqlDbFactory.readStructWithRowConv(p_Resource, getIsExtIdUnitName() ,params1,TSqlDbFactory.createEmptyUdrRowConverter(),"",false);
                 }
                 catch( ESqlDbException ex ) {
                	 isExists=false;
                 }		
            	
            	// IsDeleted is optional: when it is absent the unit is written as active (1),
            	// otherwise the flag is inverted as in addParams.
            	int isActive=1;
            	if (p_UnitName.hasField("IsDeleted"))
                    isActive= p_UnitName.getFieldBooleanValue("IsDeleted")==true?0:1;
            	  	
           	 	params.add( TSqlDbFactory.createParam(1,isActive));
                params.add( TSqlDbFactory.createParam(2,p_UnitName.getFieldStringValue("Name")));
                params.add( TSqlDbFactory.createParam(3,p_UnitName.getFieldIntegerValue("Precission")));
                params.add( TSqlDbFactory.createParam(4,extId)); 
                // Both branches bind the same four parameters, since insertWithExtIdQuery and
                // updateExtIdQuery both take IsActive, Name, Precission and the external id in
                // that order.
                if(!isExists){
                	try{	
                    	 TSqlDbFactory.write(p_Resource, insertWithExtIdQuery(), params,"",closeResource);
                    }catch( ESqlDbException e ) {
                    	throw new EDataExchangeException("Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy zapisie nowej jednostki "+e.getMessage(),e);
                    }
                }else{
                	try{
                    	TSqlDbFactory.write(p_Resource, updateExtIdQuery(), params,"",closeResource);
                    }catch( ESqlDbException e ) {
                    	throw new EDataExchangeException("Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy modyfikacji jednostki "+e.getMessage(),e);
                    }
                }
            }
        } catch( UdrException exu ){
            throw new EDataExchangeException("Błąd w funkcji TDbLibUnitName.UnitNameWrite "+exu.getMessage(),exu );
        } finally {
            if (closeResource )
            p_Resource.release();     
        }
       
    }
    /**
     * Returns the id and ExternalId of the active unit with the given external id, converted by
     * TAPIUnitNameConverter. ESqlDbException is wrapped in EDbControllerException.
     */
    static UdrStruct dataExchangeUnitNameReadExternal(String extId, ISqlDbResource p_Resource,boolean closeResource ) throws EDbControllerException {
    	UdrStruct us =null;
    	ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	params.add( TSqlDbFactory.createParam(1,extId));
        try {
               us= TSqlDbFactory.readStructWithRowConv(p_Resource, selectExternalUnitName(),params,new TAPIUnitNameConverter(),"blad funkcji unitNameReadExternal",closeResource);
          } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex );
        } finally {
            if (closeResource)
            p_Resource.release();
        }
        return us;
       
    }
    /**
     * Soft-deletes by binding p_Id to the UnitNameId placeholder of deleteExtQuery as a string
     * parameter.
     */
    public static void dataExchangeUnitNameDelete(String p_Id, ISqlDbResource p_Resource,boolean closeResource ) throws EDataExchangeException {
    	ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	params.add( TSqlDbFactory.createParam(1,p_Id));
        try {
             TSqlDbFactory.write(p_Resource, deleteExtQuery(), params,"",closeResource);
        } catch( ESqlDbException ex ) {
            throw new EDataExchangeException("DataExchange - usuwanie jednostki miary o extid: "+p_Id +"  "+ex.getMessage(), ex );
        } finally {
        	if (closeResource)
            p_Resource.release();
        }
    }
    /**
     * Deactivates every unit in the table in one statement, with an empty parameter list because
     * the query has no placeholders.
     */
    public static void dataExchangeUnitNameDeleteAll(ISqlDbResource p_Resource,boolean closeResource ) throws EDataExchangeException {
        try {
             TSqlDbFactory.write(p_Resource, deleteAllWithExtIdQuery(), TSqlDbFactory.createEmptyParamList(),"",closeResource);
        } catch( ESqlDbException ex ) {
            throw new EDataExchangeException("DataExchange - usuwanie wszystkich jednostki miary "+ex.getMessage(), ex );
        } finally {
        	if (closeResource)
            p_Resource.release();
        }
    }
    /**
     * Two-field converter for external lookups. Unlike TUnitNameUdrRowConverter, it builds
     * identifiers with the central id factory rather than one passed in.
     */
    private static class TAPIUnitNameConverter implements UdrRowConverter {
    	
        public UdrRowConverter.UdrColumnMap convertColumnMap( UdrRowConverter.UdrColumnMap p_ColumnMap ) {
            UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("UnitNameId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            ret.put("ExternalId", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            return ret;
        }
        public Object[] convertRow( UdrRowConverter.UdrColumnMap p_ColumnMap, Object[]  p_Row ) throws UdrException {
            Object[] row = new Object[2];    
            // The key is normalised to an int by getKeyIdAsInt before the identifier is created,
            // as in the main converter.
            row[0] = (Object)JCentralDbControllerFactory.getUdrIdFactory().createFromInt((Integer)UdrFactory.getKeyIdAsInt(p_Row[p_ColumnMap.get("UnitNameId").getColumnNumber()] ));
            row[1] = (String)p_Row[p_ColumnMap.get("ExternalId").getColumnNumber() ];
            return row;
        }
        
    }
    
    
    
}
