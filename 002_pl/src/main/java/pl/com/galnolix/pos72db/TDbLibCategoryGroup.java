/*
 * Static create, read, update and soft-delete operations for the CategoryGroup table, built from
 * fixed SQL strings with positional parameters and run through TSqlDbFactory. Readers take their
 * own id factory and turn each group of raw rows into seven UDR fields through
 * TCategoryGroupUdrVerticalConverter, which inverts IsActive into IsDeleted. categoryGroupWrite
 * and categoryGroupDeleteById instead use the shared static factory, so setIdFactory must be
 * called before them. They also run inside a transaction: it is opened with locStartTransaction
 * and ended with locCommitTransaction, and categoryGroupWrite rolls it back on failure. Deleting
 * sets IsActive to 0 and is refused while an active product still points at the group.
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
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Library for CategoryGroup table control
 * - includes CRUD functions for perform functions applications.
 *
 */

public class TDbLibCategoryGroup {

	/**
	 * Shared by all callers and null until setIdFactory is called; categoryGroupWrite and
	 * categoryGroupDeleteById depend on it.
	 */
	private static IUdrIdFactory locIdFactory = null; 

	// getters and setters
	// ---------------------------------------------------------------------------
	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}

	public static void setIdFactory(IUdrIdFactory aIdFactory) {
		locIdFactory = aIdFactory;
	}

	// ---------------------------------------------------------------------------
	// static procedures & functions
	// ---------------------------------------------------------------------------
	private static String  selectQuery()
	  { return
	        "SELECT " + " CategoryGroup.* " +
	        " FROM CategoryGroup ";
	  }
	// ---------------------------------------------------------------------------
	private static String readQuery()
      { return selectQuery() + " WHERE CategoryGroup.CatGroupId=? "; }
	// ---------------------------------------------------------------------------
	private static String readQueryByName()
      { return selectQuery() + " WHERE CategoryGroup.Name=? "; }

	// ---------------------------------------------------------------------------
	private static String readByProductQuery()
	  { return
		    selectQuery() +
	        " LEFT JOIN Product on (CategoryGroup.CatGroupId = Product.CatGroupId)" +
	        " WHERE Product.ProductId=? ";
	  }
	// ---------------------------------------------------------------------------
	private static String readAllQuery()
    { return selectQuery() + " WHERE isActive =1 "; }
	// ---------------------------------------------------------------------------
	private static String insertQuery()
      { return "INSERT INTO CategoryGroup(IsActive,Name,ExternalId" +
               ",Creation,LastUpdate) VALUES(?,?,?";
      }

	// ---------------------------------------------------------------------------
	private static String insertNowDateQuery()
      { return insertQuery() + ",getdate(),getdate())"; }

	// ---------------------------------------------------------------------------
	private static String insertWithDateQuery()
       { return insertQuery() + ",?,getDate())"; }
	// ---------------------------------------------------------------------------
	private static String insertWithIdAndDateQuery(boolean aIsKnonCreation)
    { String ret =  "INSERT INTO CategoryGroup(IsActive,Name,ExternalId,"+
                    "Creation,LastUpdate,GroupId) VALUES(?,?,?";
      // With a known creation date, Creation, LastUpdate and GroupId are all bound (six
      // parameters); otherwise LastUpdate comes from the server and GroupId becomes the fifth
      // parameter.
      if (aIsKnonCreation) ret +=  ",?,?,?)";
      else  ret +=  ",?,getDate(),?)";
      return ret;
    }
    // ---------------------------------------------------------------------------
	private static String updateQuery()
      { return "UPDATE CategoryGroup SET IsActive=?,Name=?,ExternalId=? "; }
	// ---------------------------------------------------------------------------
	private static String updateNowDateQuery()
      { return  updateQuery() + ",LastUpdate=getdate() WHERE CatGroupId=?"; }

	// ---------------------------------------------------------------------------
	private static String updateWithDateQuery(boolean aIsKnownLastUpdate)
      { if (aIsKnownLastUpdate)
  	          return updateQuery() + ",Creation=?,LastUpdate=? WHERE CatGroupId=?";
        else  return updateQuery() + ",Creation=?,LastUpdate=getDate() WHERE CatGroupId=?";
      }
	// ---------------------------------------------------------------------------
	private static String deleteQuery()
      { return "UPDATE CategoryGroup SET  IsActive=0, LastUpdate=getDate() WHERE CatGroupId=?";}
    // ---------------------------------------------------------------------------
	private static String getIsProductGroup()
      { return "Select LastUpdate from CategoryGroup WHERE CatGroupId=?";}
// --------------------------------------------------------------------------------------------
     private static String isConntectedNonDeletedProductWithCategoryGroup()
     { return "SELECT 1 FROM Product"+
              " WHERE IsActive=1 AND CatGroupId = ? ";
    }

	// ---------------------------------------------------------------------------
    public static UdrStruct categoryGroupDeleteById( UdrIdentifier aCatGroupId,
    		       ISqlDbResource aSqlResource,boolean aIsAutoRelease)
	          throws SqlDbNoneTransactionException,ESqlDbException
      { try {
        boolean isAbleToDelete;
        try { // a successful read means an active product still uses this group
              TSqlDbFactory.readStructWithRowConv(aSqlResource,
              		             isConntectedNonDeletedProductWithCategoryGroup(),
          	          TSqlDbFactory.createOneIntIdParamList(aCatGroupId,getIdFactory()),
                          TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
              isAbleToDelete = false;
         } catch (ESqlDbException e)
        { isAbleToDelete = true; }

       // The refusal message includes the group identifier.
       if (!isAbleToDelete)
          { throw new  ESqlDbException("Nie mo\u017cna usun\u0105\u0107 asortymentu gdy\u017c jest powi\u0105zany z nim towar, " +
                                       "groupid=" + aCatGroupId.toString());}

       // The transaction is opened only after the product check, so the check itself runs outside
       // it.
       locStartTransaction(aSqlResource);
       TSqlDbFactory.write(aSqlResource, deleteQuery(),
    		                    TSqlDbFactory.createOneIntIdParamList(aCatGroupId, getIdFactory()),"", false);
       // The result carries only CatGroupId and IsDeleted=true, which are the same field names
       // that the vertical converter produces.
       TBasicUdrStruct catGroupIdStruct = new TBasicUdrStruct();
       catGroupIdStruct.addIdentifierValue("CatGroupId",aCatGroupId);
       catGroupIdStruct.addBooleanValue("IsDeleted",true);
       // Commit failures are thrown, so this method does not return success when the commit did
       // not happen.
       locCommitTransaction(aSqlResource);
       return catGroupIdStruct;
        } finally {
          // Runs on the refusal path too, so the resource is released whenever aIsAutoRelease is
          // set.
          if (aIsAutoRelease) aSqlResource.release();
        }
      }

	// ---------------------------------------------------------------------------
	public static UdrStruct categoryGroupReadById(IUdrIdFactory aIdFactory,
            UdrIdentifier aId,
			ISqlDbResource aSqlResource,
			boolean aAutorelease) throws ESqlDbException {
		// The message text is attached to read failures; aAutorelease is passed through to the
		// factory call.
		return TSqlDbFactory.readStructWithVertConv(aSqlResource, readQuery(),
				TSqlDbFactory.createOneIntIdParamList(aId,aIdFactory),
				new TCategoryGroupUdrVerticalConverter(aIdFactory),
				"blad CategoryGroupReadById", aAutorelease);
	}

	// ---------------------------------------------------------------------------
	public static UdrClosableIterator productAllCategoryGroupRead(
			IUdrIdFactory aIdFactory,
			ISqlDbResource aSqlResource, boolean aAutorelease)
					throws ESqlDbException {
		// There is no WHERE clause, so inactive groups are included and come back with IsDeleted
		// set to true.
		return TSqlDbFactory.readIteratorWithVertConv(aSqlResource, selectQuery(),
				TSqlDbFactory.createEmptyParamList(),
				new TCategoryGroupUdrVerticalConverter(aIdFactory), aAutorelease);
	}

	// ---------------------------------------------------------------------------
	public static UdrClosableIterator categoryGroupReadListForBuffer(
            IUdrIdFactory aIdFactory,
              ISqlDbResource aSqlResource)
              throws ESqlDbException {
    	// The list stays empty because readAllQuery has no placeholders; the autorelease argument
    	// is fixed at true, so the factory call releases the resource.
    	ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

        return TSqlDbFactory.readIteratorWithVertConv(aSqlResource,
                                         	readAllQuery(), paramList,
                                         	new TCategoryGroupUdrVerticalConverter(aIdFactory),
                                         	true);
    }
    // ---------------------------------------------------------------------------
	public static UdrStruct categoryGroupWrite( UdrStruct catProdGroupStruct,
			ISqlDbResource aSqlResource,boolean aIsKnownValues,TDbLib.WriteMode aWriteMode
			,boolean aAutorelease)
				throws ESqlDbException, SqlDbNoneTransactionException {
		// This sits before the try, so if the transaction fails to start, neither the rollback nor
		// the release in finally runs.
		locStartTransaction(aSqlResource);

		try {
			Pos72CategoryGroup aCategoryGroup = new Pos72CategoryGroup();
			// A null identifier means a new group whose id is assigned during store.
			UdrIdentifier categoryGroupId = catProdGroupStruct.getFieldIdentifierValue("CatGroupId");
			if (!categoryGroupId.isNull()) aCategoryGroup.setCatGroupId(getIdFactory().getIntFromId(categoryGroupId));
			// IsDeleted true is stored as IsActive 0 and false as 1.
			aCategoryGroup.setIsActive(catProdGroupStruct.getFieldBooleanValue("IsDeleted") ? 0 : 1);
			aCategoryGroup.setName(catProdGroupStruct.getFieldStringValue("Name"));
            if (catProdGroupStruct.hasField("ExternalId"))
            	aCategoryGroup.setExternalId
                (catProdGroupStruct.getFieldStringValue("ExternalId"));
            else aCategoryGroup.setExternalId("");
			// In NORMAL mode no Creation value is set on the object here.
			if (aWriteMode != TDbLib.WriteMode.NORMAL)
				aCategoryGroup.setCreation(TDateTimeFactory.createDateTime
                    (catProdGroupStruct.getFieldDateValue("Creation")));
			// Autorelease is false so the resource stays open for the commit below.
			aCategoryGroup.store(true, aSqlResource,false);
			// For a new group, the generated id is merged into the returned struct so the caller
			// learns it.
			if (categoryGroupId.isNull())
			{  	TBasicUdrStruct categoryGroupIdStruct = new TBasicUdrStruct();
				categoryGroupIdStruct.addIdentifierValue
                ("CatGroupId",getIdFactory().createFromInt(aCategoryGroup.getCatGroupId()));
				catProdGroupStruct = UdrFactory.combineUdrStruct
                			(catProdGroupStruct, categoryGroupIdStruct);
				categoryGroupId
                = categoryGroupIdStruct.getFieldIdentifierValue("CatGroupId");
			}
			// A commit failure surfaces as ESqlDbException, which is caught below, rolled back and
			// rethrown with the function prefix.
			locCommitTransaction(aSqlResource);
		} catch (UdrException Ex) {
			// UdrException from reading the input fields is turned into ESqlDbException after the
			// rollback.
			locRollbackTransaction(aSqlResource);
			throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibCategoryGroup.categoryGroupWrite " + Ex.getMessage(), Ex);
		} catch ( ESqlDbException e) {
			locRollbackTransaction( aSqlResource);
            throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibCategoryGroup.categoryGroupWrite " + e.getMessage(), e);
        } finally {
			if (aAutorelease) aSqlResource.release();
		}

		// Returns the input struct unchanged for an existing group, or the struct combined with
		// the new CatGroupId for a new one.
		return catProdGroupStruct;
	}

	// ---------------------------------------------------------------------------

	public static UdrClosableIterator categoryGroupReadListForBufferSinceLastUpdate(
            IUdrIdFactory aIdFactory,
            ISqlDbResource aSqlResource,
            boolean aIsOnlyActive,
            IDateTime aLastUpdate)
            throws ESqlDbException
    {
		try {
			// Autorelease is fixed at true; a failure is rethrown as a new ESqlDbException that
			// keeps the same message.
			return TSqlDbFactory.readIteratorWithVertConv(aSqlResource,
                    getSelectForReadingCategoryGroupSinceLastUpdate(aIsOnlyActive),
                    getSelectSinceLastUpdateParam(aLastUpdate),new TCategoryGroupUdrVerticalConverter(aIdFactory),
                    true);
        } catch (ESqlDbException e)
        { throw new ESqlDbException(e.getMessage(), e); }
    }
    // ---------------------------------------------------------------------------

    private static String getSelectForReadingCategoryGroupSinceLastUpdate(boolean aIsOnlyActive)
        { // create all select query
            String selectQuery = selectQuery();
            // The comparison is >=, so rows stamped exactly at aLastUpdate are returned again; the
            // ascending order puts the newest LastUpdate last.
            selectQuery += " WHERE CategoryGroup.LASTUPDATE>=?";

            if (aIsOnlyActive) selectQuery += " AND CategoryGroup.IsActive=1";
            selectQuery += " ORDER BY CategoryGroup.LASTUPDATE";
            return selectQuery;
    }
    // ---------------------------------------------------------------------------
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime aLastUpdate)
        { ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
            // Index 1 binds the single placeholder in the since-last-update query.
            paramList.add(TSqlDbFactory.createParam(1,aLastUpdate));
            return paramList;
    }
//---------------------------------------------------------------------------
	private static String getCountSelectSindLastUpdate()
		{ return
		    "Select Count(*) as Ile From CategoryGroup " +
		    "Where LastUpdate>=?";
		}

	public static int categoryGroupCountSinceLastUpdate(
	                                      ISqlDbResource aSqlResource,
	                                      IDateTime aLastUpdate)
	                                      throws ESqlDbException
	{ String dbNm = aSqlResource.getDbControllerDescription();
		try
		{  UdrRowConverter CountConv = TSqlDbFactory.createOneIntUdrRowConverter
		              ("Count","Ile");
			UdrStruct CountUdr =
			    TSqlDbFactory.readStructWithRowConv( aSqlResource,
       		                        getCountSelectSindLastUpdate(),
			                        TSqlDbFactory.createOneDateTimeParamList(aLastUpdate),
			                        CountConv,"" , true);
		   // The count arrives as the single Count field of the one-row result.
		   return CountUdr.getFieldIntegerValue("Count");
		} catch (UdrException Ex)
		{ throw new ESqlDbException("[TDbLibCategoryGroup:categoryGroupCountSinceLastUpdate]"+
		                  dbNm+"Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie grup produktow bazie");}
	 catch (ESqlDbException Ex)
		{ throw new ESqlDbException("[TDbLibCategoryGroup:categoryGroupCountSinceLastUpdate]"+
		                  dbNm+"Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie grup produktow bazie");}
	}

	// ---------------------------------------------------------------------------
	private static void locStartTransaction(ISqlDbResource aSqlResource)
			throws SqlDbNoneTransactionException {
		try {
			// Both failure kinds reach the caller as SqlDbNoneTransactionException.
			aSqlResource.startTransaction();
		} catch (SqlDbNoneTransactionException es) {
			throw new SqlDbNoneTransactionException(es.getMessage(), es);
		} catch (SqlDbOutOfResourcesException es) {
			throw new SqlDbNoneTransactionException(es.getMessage(), es);
		}
	}

	// ---------------------------------------------------------------------------
	private static void locCommitTransaction(ISqlDbResource aSqlResource) throws ESqlDbException {
		try {
			aSqlResource.commitTransaction();
		} catch (SQLException e) {
			// Errors are rethrown, so callers cannot report success for a change that was not
			// committed.
			throw new ESqlDbException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			// Resource exhaustion during commit is reported as ESqlDbException as well.
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------------------
	private static void locRollbackTransaction(ISqlDbResource aSqlResource) {
		try {
			// Failures are only printed and not thrown, so the caller's original exception is the
			// one that propagates.
			aSqlResource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	//	-------------------------------------------------------------------------
	private static class TCategoryGroupUdrVerticalConverter implements
			UdrVerticalConverter {
		/**
		 * Held by each converter instance and supplied by the reader method, independent of the
		 * class-wide factory.
		 */
		private IUdrIdFactory locIdFactory;

		TCategoryGroupUdrVerticalConverter(IUdrIdFactory aIdFactory) {
			super();
			locIdFactory = aIdFactory;
		}

		// javadoc is inherited
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap) {
			// The seven positions fixed here must match the indexes that convertRowList fills.
			UdrColumnMap ret = UdrFactory.createColumnMap();
			ret.put("CatGroupId", TSqlDbFactory.createColumnMapItem(0,
					FieldType.IDENTIFIER));
			ret.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1,
					FieldType.BOOLEAN));
			ret.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(2,
					FieldType.BOOLEAN));
			ret.put("Name", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
			ret.put("ExternalId", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
			ret.put("Creation", TSqlDbFactory.createColumnMapItem(5, FieldType.DATE));
			ret.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
			return ret;
		}

		// javadoc is inherited
		public Object[] convertRowList(UdrColumnMap sqlColumnMap,
				ArrayList<Object[]> rawSqlRowList) throws UdrException {
			// Only the first raw row of each group is read; isNewRow decides where a group ends.
			Object[] ret = new Object[7];
			ret[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rawSqlRowList
					.get(0)[sqlColumnMap.get("CatGroupId").getColumnNumber()]));
			// IsActive 1 becomes IsDeleted false; any other value becomes true.
			ret[1] = (((Integer) rawSqlRowList.get(0)[sqlColumnMap.
                   get("IsActive").getColumnNumber()]) == 1) ? new Boolean(false) : new Boolean(true);
			// IsReadOnly is always false for category groups.
			ret[2] = new Boolean(false);
			String aName = "";
			// A null Name becomes an empty string.
			if (rawSqlRowList.get(0)[sqlColumnMap.get("Name")
					.getColumnNumber()] == null) {
				aName = "";
			} else {
				aName = rawSqlRowList.get(0)[sqlColumnMap.get("Name")
						.getColumnNumber()].toString();
			}
			ret[3] = aName;

			// A null ExternalId becomes an empty string as well.
			if (rawSqlRowList.get(0)[sqlColumnMap.get("ExternalId")
					.getColumnNumber()] == null) {
				ret[4] = "";
			} else {
				ret[4] = (String) rawSqlRowList.get(0)[sqlColumnMap.
                        get("ExternalId").getColumnNumber()];
			}

			// Both dates are taken as java.sql.Date objects from the raw row without conversion.
			ret[5] = (java.sql.Date) rawSqlRowList.get(0)[sqlColumnMap
					.get("CREATION").getColumnNumber()];
			ret[6] = (java.sql.Date) rawSqlRowList.get(0)[sqlColumnMap
					.get("LASTUPDATE").getColumnNumber()];

			return ret;
		}

		// ---------------------------------------------------------------------------
		// javadoc is inherited
		public boolean isNewRow(UdrColumnMap sqlColumnMap,
				Object[] rawSqlNewRow, Object[] rawSqlCurrentRow) {
			boolean ret = false;
			UdrColumnMapItem cgIdItem = sqlColumnMap.get("CatGroupId");
			// A new group starts when CatGroupId changes; for raw ids 5, 5, 7 the rows form groups
			// {5, 5} and {7}.
			if (UdrFactory.getKeyIdAsInt(rawSqlNewRow[cgIdItem.getColumnNumber()]) !=
				UdrFactory.getKeyIdAsInt(rawSqlCurrentRow[cgIdItem.getColumnNumber()]))
				ret = true;else ret = false;
			return ret;
		}
	}
	// ---------------------------------------------------------------------------
	private static class TLastUpdateConverter implements UdrRowConverter  {

		@Override
		public UdrColumnMap convertColumnMap( UdrColumnMap udrColumnMap) {
			UdrColumnMap ret= UdrFactory.createColumnMap();
			// Maps a single LastUpdate date column to output position 0.
			ret.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
			return ret;
		}

		@Override
		public Object[] convertRow( UdrColumnMap udrColumnMap, Object[] rawSqlRow) throws UdrException {
			Object[] ret= new Object[1];
			// The raw value is cast to java.sql.Date, which is the Date type imported by this
			// file.
			ret[0]= (Date)rawSqlRow[udrColumnMap.get("LastUpdate").getColumnNumber()];
			return ret;
		}
		
	}

   // ---------------------------------------------------------------------------
} // end of TDbLibCategoryGroup
