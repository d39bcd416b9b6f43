/*
 * Stores and reads customer categories through TSqlDbFactory on an ISqlDbResource supplied by the
 * caller. Each category is a CustomerCategory row with a tree of CustomerCategoryValue rows. Reads
 * share one LEFT JOIN select, and TCategoryVerticalConverter folds the rows of one category into a
 * struct whose CategoryValues table holds one struct per value. Writes run between
 * locStartTransaction and locCommitTransaction, and roll back on failure. categoryWrite picks
 * insert, update or skip per TDbLib.WriteMode, then syncs the value tree, recursing through
 * storeCategoryValueTable. The dataExchange methods do similar work keyed by ExternalId strings.
 * Nested calls pass releaseResource false, leaving the release to the outermost caller.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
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

/**
 * All members are static, and the data methods take the ISqlDbResource from their caller instead
 * of opening one, so several calls can share one transaction on the same resource.
 */
public class TDbLibCustomerCategory {

	/**
	 * The LEFT JOIN yields one row per value of a category, or one row with null value columns
	 * when the category has none. NodeType is a correlated count of rows in
	 * CustomerCategoryValues, a different table from CustomerCategoryValue, that reference the
	 * value. The string carries no WHERE or ORDER BY, because every caller appends its own.
	 */
	private static String selectQuery() {
		return "SELECT "
				+ "CustomerCategory.CategoryId,"
				+ "CustomerCategory.Name,"
				+ "CustomerCategory.Creation,"
				+ "CustomerCategory.LastUpdate,"
				+ "CustomerCategoryValue.CategoryValueId,"
				+ "CustomerCategoryValue.Name as CategoryValueName,"
				+ "CustomerCategoryValue.ParentCategoryValueId as ParentCategoryValueId,"
				+ "( select count(*) from CustomerCategoryValues PCV where PCV.CategoryValueId=CustomerCategoryValue.CategoryValueId) as NodeType "
				+ "FROM CustomerCategory LEFT JOIN CustomerCategoryValue on CustomerCategory.CategoryId=CustomerCategoryValue.CategoryId "
				;
    }
	
	/**
	 * Takes one parameter, the CategoryId. All returned rows belong to that single category, so
	 * the vertical converter produces at most one struct from them.
	 */
	private static String readQuery() {
		return selectQuery() + " WHERE CustomerCategory.CategoryId=?";
    }
	
	/**
	 * The single parameter is the ExternalId string. It is bound by categoryReadByExtId as
	 * position 1.
	 */
	private static String readCategoryByExtIdQuery() {
		return selectQuery() + "  WHERE CustomerCategory.ExternalId=?";
	}
   
	/**
	 * Sorting by CategoryId keeps the rows of each category next to each other. isNewRow in the
	 * converter starts a new struct whenever CategoryId changes, so unsorted rows would split one
	 * category across several structs.
	 */
	private static String readAllforverticalQuery() {
    	return selectQuery() + " order by CustomerCategory.CategoryId";
    }

	/**
	 * This is the bare select with nothing appended. getSelectForReadingCategorySinceLastUpdate
	 * adds its own WHERE and ORDER BY to it.
	 */
	private static String readAllforverticalLastUpdateQuery() {
		return selectQuery();
	}
    
    /**
     * This is a shared prefix that every category update extends with more SET items and a WHERE,
     * so Name is parameter 1 in all of them.
     */
    private static String updateCategoryQuery() {
    	return "UPDATE CustomerCategory SET "
				+ " Name=?";
    }
    
    /**
     * The parameters are 1 Name and 2 CategoryId. LastUpdate comes from the database server clock,
     * and Creation is left unchanged.
     */
    private static String updateCategoryNowDateQuery() {
    	return updateCategoryQuery()
    			+" ,LastUpdate=getdate() WHERE CategoryId=?";
    }
    
    /**
     * With true, the parameters are Name, Creation, LastUpdate and CategoryId, four in all. With
     * false, they are Name, Creation and CategoryId, and the server sets LastUpdate. categoryWrite
     * binds the id last in both cases to match.
     */
    private static String updateCategoryWithDateQuery(boolean lastUpdateParam) {
    	if (lastUpdateParam)
    		return updateCategoryQuery()
    				+",Creation=?,LastUpdate=? WHERE CategoryId=?";
    	else
    		return updateCategoryQuery()
    				+",Creation=?,LastUpdate=getDate() WHERE CategoryId=?";
    }
    
    /**
     * The VALUES list is left open after the first placeholder. Each variant below closes it with
     * its own date columns.
     */
    private static String insertCategoryQuery() {
    	return "INSERT INTO CustomerCategory"
				+ "(Name,Creation,LastUpdate) VALUES(?";	
    }

    /**
     * Only Name is bound. Creation and LastUpdate both come from the server clock.
     */
    private static String insertCategoryNowDateQuery() {
    	return insertCategoryQuery()
    			+ ",getdate(),getdate())";
    }

	/**
	 * The parameters are Name and the caller's Creation, while LastUpdate is set by the server.
	 */
	private static String insertCategoryDateQuery() {
		return insertCategoryQuery()
				  + ",?,getDate())";
	}
    
	/**
	 * An explicit CategoryId is written, and the list is left open after Name and CategoryId. When
	 * identityInsert is set, categoryWrite puts SET IDENTITY_INSERT in front of it.
	 */
	private static String insertCategoryWithIdQuery() {
    	return "INSERT INTO CustomerCategory"
				+ "(Name,CategoryId,Creation,LastUpdate) VALUES(?,?";	
    }
    
    
    /**
     * With true, the four parameters are Name, CategoryId, Creation and LastUpdate. With false,
     * the three parameters are Name, CategoryId and Creation, and LastUpdate comes from getDate().
     */
    private static String insertCategoryWithIdWithDateQuery(boolean lastUpdateParam) {
    	if (lastUpdateParam)
    		return insertCategoryWithIdQuery()
    				+ ",?,?)";
    	else
    		return insertCategoryWithIdQuery()
    					+ ",?,getDate())";
    }

    /**
     * Only LastUpdate is selected. categoryWrite uses it both to test whether the row exists and
     * to compare dates in REGENERATEDATABASE mode.
     */
    private static String getIsCategory() {
    	return "Select LastUpdate FROM CustomerCategory WHERE CategoryId=?";
    }
    
    private static String deleteCategoryQuery() {
    	return "DELETE FROM CustomerCategory WHERE CategoryId=?";
    }
    
    /**
     * Removes every value of one category. categoryDeleteById runs it only after the value
     * assignments are gone.
     */
    private static String deleteCategoryValueQuery() {
    	return "DELETE FROM CustomerCategoryValue WHERE CategoryId=?";
    }
    
    /**
     * Removes a single value by its own id. categoryWrite uses it for values that are missing from
     * the incoming tree.
     */
    private static String deleteCategoryValueByCategoryValueIdQuery(){
    	return "DELETE FROM  CustomerCategoryValue where CategoryValueId=?";
    }
    
    /**
     * Deletes the CustomerCategoryValues rows, the table NodeType counts, for one value id.
     * Callers run it before deleting the value itself.
     */
    private static String deleteProductCategoryValueQuery() {
    	return "DELETE FROM CustomerCategoryValues WHERE CategoryValueId=?";
    }

    /**
     * The parameters are Name, CategoryId and NodeType. ParentCategoryValueId is not in the column
     * list, so the database default decides it.
     */
    private static String insertCategoryValueQuery() {
    	return "INSERT INTO CustomerCategoryValue"
    			   + "(Name,CategoryId,NodeType) VALUES(?,?,?)";
    }

    /**
     * The parameters are Name, CategoryId, ParentCategoryValueId and NodeType.
     * storeCategoryValueTable binds the parent's value id as position 3.
     */
    private static String insertCategoryValueQueryWithParentCategory() {
    	return "INSERT INTO CustomerCategoryValue"
    			   + "(Name,CategoryId,ParentCategoryValueId,NodeType) VALUES(?,?,?,?)";
    }
    
    /**
     * Writes the CategoryValueId explicitly, as the fourth of five parameters.
     * SYNCHRONIZATION_WITH_CHECK uses it when a value with a known id is absent.
     */
    private static String insertCategoryValueWithIdQuery() {
    	return "INSERT INTO CustomerCategoryValue"
    			   + "(Name,CategoryId,ParentCategoryValueId,CategoryValueId,NodeType) VALUES(?,?,?,?,?)";
    }
    
    /**
     * The parameters are Name, NodeType, CategoryId and CategoryValueId. The parent link is left
     * as stored.
     */
    private static String updateCategoryValueQuery() {
    	return "UPDATE CustomerCategoryValue SET "
    			   + " Name=? , NodeType=? "
    			   + "WHERE CategoryId=? and CategoryvalueId=? ";
    }
    
    /**
     * The parameters are Name, ParentCategoryValueId, NodeType, CategoryId and CategoryValueId.
     * Binding a null parent makes the value top-level.
     */
    private static String updateCategoryValueQueryWithParentCategory() {
    	return "UPDATE CustomerCategoryValue SET "
    			   + " Name=?,ParentCategoryValueId=?, NodeType=? "
    			   + "WHERE CategoryId=? and CategoryvalueId=?";
    }
    
   
    
    /**
     * An existence probe: only whether a row comes back matters, so callers read it with an empty
     * row converter.
     */
    private static String getIsCategoryValue() {
    	return "Select 1 from CustomerCategoryValue WHERE  CategoryValueId=?";
    }

    
    /**
	 * Funkcja pobiera kategorię w której znajduje się podany obiekt i usuwa
	 * jezeli kategoria jest przypisana do innych obiektów,
	 * konieczne jest także usunięcie przypisań.
	 * 
	 * @param categoryId
	 *            id kategorii do usunięcia
	 * @throws EDbControllerException
	 */
	public static UdrStruct categoryDeleteById(UdrIdentifier categoryId, ISqlDbResource dbResource,
			IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerException, EDbNoneTransactionException {
		// The steps run in order inside one transaction. First the category is read with its
		// values, then the assignment rows of each value are deleted, then all values, then the
		// category row. A failure to start the transaction, or any ESqlDbException, rolls
		// everything back and is rethrown as EDbControllerException.
		try {
			locStartTransaction(dbResource);

			// The read passes release false so the same resource stays open for the deletes that
			// follow.
			UdrStruct category = TSqlDbFactory.readStructWithVertConv(dbResource, readQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory), new TCategoryVerticalConverter(udrIdFactory),
					"", false);

			//Usunięcie przypisania wartości kategorii do produktu
			try {
				// A category without values gives an empty table here, because the converter adds
				// a value struct only for rows with a non-null CategoryValueId. The loop then
				// deletes nothing.
				UdrTable categoryValuesTable = category.getFieldTableValue("CategoryValues");

				for (int i = 0; i < categoryValuesTable.getCount(); i++) {
					// The converter builds CategoryValueId from the pair (value id, category id),
					// and element 0 of getIntTabFromId is taken as the value id. For example,
					// value 17 of category 4 gives 17.
					UdrStruct cat = (UdrStruct) categoryValuesTable.getValue(i);

					ArrayList<ISqlDbStatementParam> sqlDbParams = new ArrayList<ISqlDbStatementParam>();
					sqlDbParams.add(TSqlDbFactory.createParam(1, udrIdFactory.getIntTabFromId(cat
							.getFieldIdentifierValue("CategoryValueId"))[0]));

					TSqlDbFactory.write(dbResource, deleteProductCategoryValueQuery(), sqlDbParams, "", false);
				}
			} catch (UdrException e) {
				// A missing field is wrapped as ESqlDbException so that the outer catch rolls back
				// the transaction.
				throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById " + e.getMessage(),
						e);
			}

			// Usunięcie wszystkich wartości w kategorii
			TSqlDbFactory.write(dbResource, deleteCategoryValueQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory), "", false);
			// usunięcie kategorii
			TSqlDbFactory.write(dbResource, deleteCategoryQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory), "", false);
			
			// locCommitTransaction only prints a commit failure, so the method still goes on to
			// return the deleted-marker struct.
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
					+ e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
					+ e.getMessage(), e);
		} finally {
			// The resource is released here, before the result is built, because the result is
			// assembled in memory and needs no database access.
			if (releaseResource)
				dbResource.release();
		}
		// The result is not read back. It carries only the given CategoryId and IsDeleted set to
		// true.
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		udrStruct.addIdentifierValue("CategoryId", categoryId);
		udrStruct.addBooleanValue("IsDeleted", true);
		return udrStruct;
	}	
	
	/**
     * Funkcja pobiera z bazy kategorię
	 * @param categoryId
	 * @return categoryStruct
	 * @throws EDbControllerException
	 */
	public static UdrStruct categoryReadById(UdrIdentifier categoryId, ISqlDbResource dbResource,
			IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerException {
		try {
			// Any ESqlDbException is rethrown as EDbControllerException with the same message.
			// Callers inside a transaction pass releaseResource false.
			return TSqlDbFactory.readStructWithVertConv(dbResource, readQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory), new TCategoryVerticalConverter(udrIdFactory),
					"blad ProductReadById", releaseResource);
	    } catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		} finally {
			if(releaseResource) dbResource.release();
		}
	}
	
   /**
    * Looks a category up by its ExternalId. dataExchangeCategoryDeleteById treats an
    * EDbControllerException from here as category not present, while dataExchangeCategoryValueAdd
    * lets it abort.
    */
   static UdrStruct categoryReadByExtId(String extId, ISqlDbResource dbResource,
			IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerException {
   	// The single ExternalId parameter is bound as a plain string at position 1.
   	ArrayList<ISqlDbStatementParam> sqlCategory = new ArrayList<ISqlDbStatementParam>();
		sqlCategory.add(TSqlDbFactory.createParam(1, extId));
	    try {
    		return TSqlDbFactory.readStructWithVertConv(dbResource, readCategoryByExtIdQuery(), sqlCategory,
    				new TCategoryVerticalConverter(udrIdFactory), "blad categoryReadByExtId",
    				releaseResource);
    	} catch (ESqlDbException e) {
    		throw new EDbControllerException(e.getMessage(),e);
    	} finally {
    		if(releaseResource) dbResource.release();
    	}
	}
    
	public static UdrClosableIterator categoryReadListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource dbResource) throws EDbControllerException {
		// readAllforverticalQuery has no placeholders, so the parameter list stays empty.
		ArrayList<ISqlDbStatementParam> sqlIAllCategories = new ArrayList<ISqlDbStatementParam>();
		try {
			return TSqlDbFactory.readIteratorWithVertConv(dbResource, readAllforverticalQuery(),
					sqlIAllCategories, new TCategoryVerticalConverter(udrIdFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		} finally {
			dbResource.release();
		}
	}
	
	
	/**
	 * Funkcja zapisuje kategorię wraz z wartościami kategorii
	 * @param categoryStruct
	 * @param writeMode
	 * @param identityInsert
	 * @param dbResource
	 * @param dbControllerDescription
	 * @return categoryStruct
	 * @throws EDbControllerException
	 */
	public static UdrStruct categoryWrite(UdrStruct categoryStruct, ISqlDbResource dbResource, String dbControllerDescription, TDbLib.WriteMode writeMode,
			boolean identityInsert, IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerException, EDbNoneTransactionException {

		// Runs in two phases inside one transaction. First the CustomerCategory row is inserted,
		// updated or skipped, depending on whether CategoryId is null and on writeMode. Then the
		// value tree is synced, again depending on writeMode.
		try {
			locStartTransaction(dbResource);
			
			// Every category-row branch below shares this list. Name is added first, and the other
			// positions follow the order of the chosen statement.
			ArrayList<ISqlDbStatementParam> sqlQuery = new ArrayList<ISqlDbStatementParam>();
			UdrIdentifier categoryId;
			try {
				categoryId = categoryStruct.getFieldIdentifierValue("CategoryId");

				// A null CategoryId means a new category whose id the database generates.
				if (categoryId.isNull()) {
					// newCategoryId stays -1 if writeMode is none of the four modes tested below.
					int newCategoryId = -1;

					sqlQuery.add(TSqlDbFactory.createParam(1, categoryStruct.getFieldStringValue("Name")));
					// The three synchronizing modes keep the caller's Creation date, while the
					// server sets LastUpdate.
					if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION)
							|| (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK)
							|| (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
						sqlQuery.add(TSqlDbFactory.createParam(2, categoryStruct.getFieldDateValue("Creation")));
						newCategoryId = TSqlDbFactory.write(dbResource, insertCategoryDateQuery(),
								sqlQuery, dbControllerDescription, false);
					}
					if (writeMode == TDbLib.WriteMode.NORMAL) {
						newCategoryId = TSqlDbFactory.write(dbResource, insertCategoryNowDateQuery(),
								sqlQuery, dbControllerDescription, false);
					}
					TBasicUdrStruct categoryIdStruct = new TBasicUdrStruct();
					// The int returned by write becomes the new CategoryId. It is combined into
					// categoryStruct because every later step reads CategoryId from that struct.
					categoryIdStruct.addIdentifierValue("CategoryId", udrIdFactory.createFromInt(newCategoryId));
					categoryStruct = UdrFactory.combineUdrStruct(categoryStruct, categoryIdStruct);
				} else {
					sqlQuery.add(TSqlDbFactory.createParam(1, categoryStruct.getFieldStringValue("Name")));

					// In SYNCHRONIZATION an incoming id is always inserted with that id. This mode
					// never issues an update of an existing row.
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
						sqlQuery.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntFromId(categoryStruct
								.getFieldIdentifierValue("CategoryId"))));
						sqlQuery.add(TSqlDbFactory.createParam(3, categoryStruct.getFieldDateValue("Creation")));

						String sqlText = "";
						// The SET IDENTITY_INSERT statement goes in the same batch as the insert,
						// so SQL Server accepts the explicit CategoryId.
						if (identityInsert)
							sqlText = " SET IDENTITY_INSERT CustomerCategory ON; "
									+ insertCategoryWithIdWithDateQuery(false);
						else
							sqlText = insertCategoryWithIdWithDateQuery(false);

						// The id returned by write replaces the one in categoryStruct, so later
						// steps use it.
						int newCategoryId = TSqlDbFactory.write(dbResource, sqlText, sqlQuery,
								dbControllerDescription, false);
						TBasicUdrStruct categoryIdStruct = new TBasicUdrStruct();
						categoryIdStruct.addIdentifierValue("CategoryId", udrIdFactory.createFromInt(newCategoryId));
						categoryStruct = UdrFactory.combineUdrStruct(categoryStruct, categoryIdStruct);
					}

					// Both checking modes first probe for the row. If it is there, they update it;
					// if not, they insert it with the given id.
					if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK)
							|| (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
						boolean exists = true;
						try {
							// Any ESqlDbException from this read, caught below, is taken to mean
							// the row is absent, and the insert path follows.
							UdrStruct LastUpdateStruct = TSqlDbFactory.readStructWithRowConv(dbResource, getIsCategory(),
									TSqlDbFactory.createOneIntIdParamList(categoryStruct.getFieldIdentifierValue("CategoryId"), udrIdFactory),
									new TLastUpdateConverter(), "", false);

							if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
								// In REGENERATEDATABASE a stored row that is strictly newer wins.
								// For example, stored 10:05 against incoming 10:00 commits and
								// returns with nothing written. Equal times go on to the update.
								if (LastUpdateStruct.getFieldDateValue("LastUpdate").after(categoryStruct.getFieldDateValue("LastUpdate"))) {
									locCommitTransaction(dbResource);
									// Java fixes the returned value at this point, so the later
									// reassignment in finally does not change what is returned.
									return categoryStruct;
								}
							}
						} catch (ESqlDbException e) {
							exists = false;
						}

						// Only REGENERATEDATABASE writes the caller's LastUpdate.
						// SYNCHRONIZATION_WITH_CHECK lets getDate() set it.
						boolean withLastUpdate = false;
						if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
							withLastUpdate = true;
						}

						if (!exists) {
							// The insert positions are Name, CategoryId, Creation and, with
							// withLastUpdate, LastUpdate. They match
							// insertCategoryWithIdWithDateQuery.
							sqlQuery.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntFromId(categoryStruct
									.getFieldIdentifierValue("CategoryId"))));
							if (withLastUpdate) {
								sqlQuery.add(TSqlDbFactory.createParam(3, categoryStruct.getFieldDateValue("Creation")));
								sqlQuery.add(TSqlDbFactory.createParam(4, categoryStruct.getFieldDateValue("LastUpdate")));
							} else
								sqlQuery.add(TSqlDbFactory.createParam(3, categoryStruct.getFieldDateValue("Creation")));

							String sqlText = "";
							if (identityInsert)
								sqlText = " SET IDENTITY_INSERT CustomerCategory ON; ";
							int newCategoryId = TSqlDbFactory.write(dbResource,
									sqlText + insertCategoryWithIdWithDateQuery(withLastUpdate), sqlQuery, dbControllerDescription, false);
							TBasicUdrStruct categoryIdStruct = new TBasicUdrStruct();
							categoryIdStruct.addIdentifierValue("CategoryId", udrIdFactory.createFromInt(newCategoryId));
							categoryStruct = UdrFactory.combineUdrStruct(categoryStruct, categoryIdStruct);
						} else {
							// The update binds CategoryId last because of its WHERE clause.
							// REGENERATEDATABASE gives four parameters with the id at 4, and
							// SYNCHRONIZATION_WITH_CHECK gives three with the id at 3.
							sqlQuery.add(TSqlDbFactory.createParam(2, categoryStruct.getFieldDateValue("Creation")));

							if (withLastUpdate) {
								sqlQuery.add(TSqlDbFactory.createParam(3, categoryStruct.getFieldDateValue("LastUpdate")));
								sqlQuery.add(TSqlDbFactory.createParam(4, udrIdFactory.getIntFromId(categoryStruct
										.getFieldIdentifierValue("CategoryId"))));
							} else
								sqlQuery.add(TSqlDbFactory.createParam(3, udrIdFactory.getIntFromId(categoryStruct
										.getFieldIdentifierValue("CategoryId"))));

							// Both branches run the same update. The identityInsert branch also
							// puts the SET statement in front and passes an empty description.
							if (identityInsert)
								TSqlDbFactory.write(dbResource, " SET IDENTITY_INSERT CustomerCategory ON; "
										+ updateCategoryWithDateQuery(withLastUpdate), sqlQuery, "", false);
							else
								TSqlDbFactory.write(dbResource, updateCategoryWithDateQuery(withLastUpdate), sqlQuery,
										dbControllerDescription, false);
						}
					}

					// A NORMAL update changes Name and stamps LastUpdate from the server, and
					// Creation is kept.
					if (writeMode == TDbLib.WriteMode.NORMAL) {
						sqlQuery.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntFromId(categoryStruct
								.getFieldIdentifierValue("CategoryId"))));

						TSqlDbFactory.write(dbResource, updateCategoryNowDateQuery(), sqlQuery, "", false);
					}
				}
			} catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji categoryWrite", e);
			}
			

			//Usuwanie nieaktualnych wartości kategorii przed zapisaniem nowych			
			if (writeMode == TDbLib.WriteMode.NORMAL) {
				// Key and value are the same value id, so the map works as a set of stored ids not
				// yet matched.
				Map<Integer, Integer> valuesToClear = new HashMap<Integer,Integer>();
				try {
					// The read passes release false to keep the transaction's resource. A category
					// inserted just now has an empty value table.
					UdrStruct categoryStructBuffer = categoryReadById(
							categoryStruct.getFieldIdentifierValue("CategoryId"), dbResource, udrIdFactory, false);
					UdrTable categoryValuesTable = categoryStructBuffer.getFieldTableValue("CategoryValues");

					for (int i1 = 0; i1 < categoryValuesTable.getCount(); i1++) {
						UdrStruct node = (UdrStruct) categoryValuesTable.getValue(i1);	
						valuesToClear.put(udrIdFactory.getIntTabFromId(node
								.getFieldIdentifierValue("CategoryValueId"))[0], udrIdFactory.getIntTabFromId(node
										.getFieldIdentifierValue("CategoryValueId"))[0]);
					}
				} catch (UdrException e) {
					throw new ESqlDbException("Błąd w funkcji  pobieranie  watosci categoryWrite sortowanie", e);
				}
				// Zapis drzewa wartości kategorii
				try {
					// Without a CategoryValues field nothing below runs, including the deletion of
					// unmatched values.
					if (categoryStruct.hasField("CategoryValues")) {
						UdrTable categoryValuesTable = categoryStruct.getFieldTableValue("CategoryValues");

						for (int i = 0; i < categoryValuesTable.getCount(); i++) {
							UdrStruct categoryValues = (UdrStruct) categoryValuesTable.getValue(i);
							// Each table element wraps the value itself under "node" and its
							// children under "ChildTab".
							UdrStruct node = categoryValues.getFieldStructValue("node");
							ArrayList<ISqlDbStatementParam> sqlDbParams = new ArrayList<ISqlDbStatementParam>();

							UdrIdentifier categoryValuesId = null;
							// A node without a CategoryValueId field is new. The insert leaves
							// ParentCategoryValueId out, and the new id is built as the pair
							// (value id, CategoryId), the layout the converter also produces.
							if (!node.hasField("CategoryValueId")) {
								sqlDbParams.add(TSqlDbFactory.createParam(1, node.getFieldStringValue("Name")));
								sqlDbParams.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntFromId(categoryStruct
										.getFieldIdentifierValue("CategoryId"))));
								sqlDbParams.add(TSqlDbFactory.createParam(3, node.getFieldIntegerValue("NodeType")));

								int categoryValuesIntId = TSqlDbFactory.write(dbResource, insertCategoryValueQuery(), sqlDbParams,
										dbControllerDescription, false);
								categoryValuesId = udrIdFactory.createFromIntTab(new
										int[] {
												categoryValuesIntId,
												udrIdFactory.getIntFromId(categoryStruct.getFieldIdentifierValue("CategoryId")) });
							} else {
								// An existing value is taken off the deletion set and updated with
								// a null parent, which keeps it top-level. The positions are Name,
								// parent, NodeType, CategoryId and value id.
								valuesToClear.remove(udrIdFactory.getIntTabFromId(node.getFieldIdentifierValue("CategoryValueId"))[0]);
								sqlDbParams.add(TSqlDbFactory.createParam(1, node.getFieldStringValue("Name")));
								sqlDbParams.add(TSqlDbFactory.createNullParam(2,
										ISqlDbStatementBaseParam.ParamType.INTEGER));
								sqlDbParams.add(TSqlDbFactory.createParam(3, node.getFieldIntegerValue("NodeType")));
								sqlDbParams.add(TSqlDbFactory.createParam(4, udrIdFactory.getIntFromId(categoryStruct
										.getFieldIdentifierValue("CategoryId"))));
								sqlDbParams.add(TSqlDbFactory.createParam(5, udrIdFactory.getIntTabFromId(node
										.getFieldIdentifierValue("CategoryValueId"))[0]));
								TSqlDbFactory.write(dbResource, updateCategoryValueQueryWithParentCategory(), sqlDbParams, "",
										false);

								categoryValuesId = node.getFieldIdentifierValue("CategoryValueId");
							}

							// The children of this value are written with its id as their parent.
							// The shared valuesToClear map is passed along, so matched descendants
							// are spared too.
							storeCategoryValueTable(categoryValuesId, categoryValues.getFieldTableValue("ChildTab"),
									categoryStruct, dbResource, dbControllerDescription, writeMode, identityInsert, udrIdFactory, false,valuesToClear);
						}

						//Usuwanie nieaktualnych wartosci
						TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						treeValueTableAsTable(table, categoryValuesTable);
						TBasicUdrStruct structBuffer = new TBasicUdrStruct();
						structBuffer.addTableValue("CategoryValues", table);

						// Each id left in the map was not found in the incoming tree. Its
						// assignment rows are deleted first, then the value row.
						for (Iterator iter = (Iterator) valuesToClear.keySet()
								.iterator(); iter.hasNext();) {
							
							// Each write gets its own parameter list, even though both bind the
							// same id at position 1.
							ArrayList<ISqlDbStatementParam> sqlDbParams=new ArrayList<ISqlDbStatementParam>();
							ArrayList<ISqlDbStatementParam> sqlDbParams1=new ArrayList<ISqlDbStatementParam>();
							int i1 = ((Integer) iter.next()).intValue();
							sqlDbParams.add(TSqlDbFactory.createParam(1,i1));
							sqlDbParams1.add(TSqlDbFactory.createParam(1, i1));
							TSqlDbFactory.write(dbResource, deleteProductCategoryValueQuery(),
									sqlDbParams, "", false);
							TSqlDbFactory.write(dbResource, deleteCategoryValueByCategoryValueIdQuery(), sqlDbParams1, "", false);
						}
					}
					
				} catch (UdrException e) {
					throw new ESqlDbException("Błąd w funkcji categoryWrite", e);
				}
			}
			
			//Dodanie nowych 
			if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
				// In SYNCHRONIZATION only the top-level entries are written. ChildTab is not
				// visited, and no stored value is deleted.
				if (categoryStruct.hasField("CategoryValues")) {

					try {
						UdrTable categoryValuesTable = categoryStruct.getFieldTableValue("CategoryValues");

						for (int i = 0; i < categoryValuesTable.getCount(); i++) {
							UdrStruct categoryValues = (UdrStruct) categoryValuesTable.getValue(i);
							UdrStruct node = categoryValues.getFieldStructValue("node");
							ArrayList<ISqlDbStatementParam> sqlDbParams = new ArrayList<ISqlDbStatementParam>();

							// In this mode top-level values are written with a null
							// ParentCategoryValueId.
							UdrIdentifier categoryValuesId = node.getFieldIdentifierValue("CategoryValueId");
							// A null id means insert with a null parent. The generated id is
							// wrapped from a single int. Name and NodeType are read from the table
							// element, while the id comes from its node struct.
							if (categoryValuesId.isNull()) {
								sqlDbParams.add(TSqlDbFactory
										.createParam(1, categoryValues.getFieldStringValue("Name")));
								sqlDbParams.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntFromId(categoryStruct
										.getFieldIdentifierValue("CategoryId"))));
								sqlDbParams.add(TSqlDbFactory.createNullParam(3,
										ISqlDbStatementBaseParam.ParamType.INTEGER));
								sqlDbParams.add(TSqlDbFactory.createParam(4, categoryValues.getFieldIntegerValue("NodeType")));

								categoryValuesId = udrIdFactory.createFromInt(TSqlDbFactory.write(dbResource,
										insertCategoryValueQueryWithParentCategory(), sqlDbParams,
										dbControllerDescription, false));
							} else {
								// The positions follow updateCategoryValueQuery: Name, NodeType,
								// CategoryId, then the value id taken from element 0 of the
								// identifier.
								sqlDbParams.add(TSqlDbFactory
										.createParam(1, categoryValues.getFieldStringValue("Name")));
								sqlDbParams.add(TSqlDbFactory.createParam(2, categoryValues.getFieldIntegerValue("NodeType")));
								sqlDbParams.add(TSqlDbFactory.createParam(3, udrIdFactory.getIntFromId(categoryStruct
										.getFieldIdentifierValue("CategoryId"))));
								sqlDbParams.add(TSqlDbFactory.createParam(4, udrIdFactory.getIntTabFromId(categoryValuesId)[0]));

								TSqlDbFactory.write(dbResource, updateCategoryValueQuery(), sqlDbParams, "", false);
							}
						}
					} catch (UdrException e) {
						throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
					}
				}
			}
				
			//Nadpisanie
			if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) {
				// In this mode each table element is itself the value struct, with no node
				// wrapper. The table is walked flat, without ChildTab recursion.
				if (categoryStruct.hasField("CategoryValues")) {

					try {
						UdrTable categoryValuesTable = categoryStruct.getFieldTableValue("CategoryValues");

						for (int i = 0; i < categoryValuesTable.getCount(); i++) {
							UdrStruct node = (UdrStruct) categoryValuesTable.getValue(i);
							ArrayList<ISqlDbStatementParam> sqlDbParams = new ArrayList<ISqlDbStatementParam>();

							// Params are bound by position index. After Name, each statement below
							// adds the rest in its own placeholder order.
							sqlDbParams.add(TSqlDbFactory.createParam(1, node.getFieldStringValue("Name")));
							// The category id is read again for each element from categoryStruct,
							// which by now holds the inserted or given id.
							int categoryIntId = udrIdFactory.getIntFromId(categoryStruct
									.getFieldIdentifierValue("CategoryId"));
							// A known value id is probed. It is updated if the row exists and
							// inserted with that explicit id otherwise. A null id gets a plain
							// insert.
							if (!node.getFieldIdentifierValue("CategoryValueId").isNull()) {
								int valueIntId = udrIdFactory.getIntTabFromId(node
										.getFieldIdentifierValue("CategoryValueId"))[0];

								boolean exists = true;
								try {
									ArrayList<ISqlDbStatementParam> sqlDbParams1 = new ArrayList<ISqlDbStatementParam>();
									sqlDbParams1.add(TSqlDbFactory.createParam(1, udrIdFactory.getIntTabFromId(node
											.getFieldIdentifierValue("CategoryValueId"))[0]));
									// Any ESqlDbException from the probe is taken as the value
									// being absent.
									TSqlDbFactory.readStructWithRowConv(dbResource, getIsCategoryValue(),
											sqlDbParams1, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
								} catch (ESqlDbException e) {
									exists = false;
								}

								if (exists) {
									sqlDbParams.add(TSqlDbFactory.createParam(2, node.getFieldIntegerValue("NodeType")));
									sqlDbParams.add(TSqlDbFactory.createParam(3, categoryIntId));
									sqlDbParams.add(TSqlDbFactory.createParam(4, valueIntId));
									TSqlDbFactory.write(dbResource, updateCategoryValueQuery(), sqlDbParams,
											dbControllerDescription, false);
								} else {
									// The insert positions are Name, CategoryId, parent or null,
									// value id and NodeType, following
									// insertCategoryValueWithIdQuery.
									sqlDbParams.add(TSqlDbFactory.createParam(2, categoryIntId));
									if (node.hasField("ParentCategoryValueId"))
										sqlDbParams.add(TSqlDbFactory.createParam(3, udrIdFactory.getIntTabFromId(node
												.getFieldIdentifierValue("ParentCategoryValueId"))[0]));
									else
										sqlDbParams.add(TSqlDbFactory.createNullParam(3,
												ISqlDbStatementBaseParam.ParamType.INTEGER));
									sqlDbParams.add(TSqlDbFactory.createParam(4, valueIntId));
									sqlDbParams.add(TSqlDbFactory.createParam(5, node.getFieldIntegerValue("NodeType")));
									TSqlDbFactory.write(dbResource, insertCategoryValueWithIdQuery(), sqlDbParams,
											dbControllerDescription, false);
								}
							} else {
								// A null-id value is inserted without a parent, using Name,
								// CategoryId and NodeType.
								sqlDbParams.add(TSqlDbFactory.createParam(2, categoryIntId));
								sqlDbParams.add(TSqlDbFactory.createParam(3, node.getFieldIntegerValue("NodeType")));
								TSqlDbFactory.write(dbResource, insertCategoryValueQuery(), sqlDbParams,
										dbControllerDescription, false);
							}

						}
					} catch (UdrException e) {
						throw new ESqlDbException( " WriteMode.SYNCHRONIZATION Błąd w funkcji " + " [TSqlDbFactoryCategory.categoryWrite]", e);
					}
				}

				try {
					// categoryStruct is replaced with the stored state before the commit, so it
					// reflects ids the database generated.
					categoryStruct = categoryReadById(
							categoryStruct.getFieldIdentifierValue("CategoryId"), dbResource, udrIdFactory, false);
				} catch (UdrException e) {
						throw new ESqlDbException( " Błąd w funkcji "
								+ " [TSqlDbFactoryCategory.categoryWrite]", e);
				}
			}
			
			// A commit failure is only printed by locCommitTransaction, and it is not thrown to
			// the caller.
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDbControllerException("Błąd w funkcji categoryWrite", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			// The stack trace is printed before wrapping. This is the only catch here that prints.
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji categoryWrite", e);
		} finally {
			// This read runs after commit or rollback alike, with release false. A UdrException is
			// ignored. An EDbControllerException thrown here leaves finally and replaces any
			// exception already on its way out.
			try {
				categoryStruct = categoryReadById(
						categoryStruct.getFieldIdentifierValue("CategoryId"), dbResource, udrIdFactory, false);
			} catch (UdrException e) {}
			if(releaseResource) dbResource.release();
		}
		
		return categoryStruct;
	}
	
	/**
     * Funkcja preastawia tablicę drzewa wartości kategorii jako płaską tablicę  
     * @param table
     * @param categoryValues
     * @throws UdrException
     */
	protected static void treeValueTableAsTable(TBaseUdrTable table, UdrTable categoryValues) throws UdrException {

		// The walk is depth-first: each node comes before its children. For example, a tree A{B,
		// C{D}} is added as A, B, C, D. Every element must have Node and ChildTab fields,
		// otherwise a UdrException is thrown.
		for (int i = 0; i < categoryValues.getCount(); i++) {
			UdrStruct catValues = (UdrStruct) categoryValues.getValue(i);			
			table.addElement(catValues.getFieldStructValue("Node"));
			treeValueTableAsTable(table, catValues.getFieldTableValue("ChildTab"));
		}
	}
	
	/**   
     * Funkcja zapisuje tablicę wartości kategorii  
     * @param categoryValueId
     * @param categoryValuesTable
     * @param categoryStruct
     * @param dbResource
     * @param dbControllerDescription
     * @param writeMode
     * @param identityInsert
     * @param udrIdFactory
     * @param releaseResource
     * @throws UdrException
     * @throws ESqlDbException
     */
protected static void storeCategoryValueTable(UdrIdentifier categoryValueId, UdrTable categoryValuesTable 
		, UdrStruct categoryStruct, ISqlDbResource dbResource, String dbControllerDescription, TDbLib.WriteMode writeMode,
		boolean identityInsert, IUdrIdFactory udrIdFactory, boolean releaseResource,Map<Integer,Integer> valuesToClear) throws UdrException, ESqlDbException {
		// Writes one level of children under categoryValueId, then recurses into each child's
		// ChildTab, so the recursion is as deep as the tree.
		try {
			for (int i = 0; i < categoryValuesTable.getCount(); i++) {
				UdrStruct categoryValues = (UdrStruct) categoryValuesTable.getValue(i);
				UdrStruct node = categoryValues.getFieldStructValue("node");
				ArrayList<ISqlDbStatementParam> sqlDbParams = new ArrayList<ISqlDbStatementParam>();

				UdrIdentifier childValueId = null;
				// A child without an id is inserted with element 0 of the parent identifier as its
				// parent. For example, a parent (12, 4) gives 12. The new child id is built as the
				// pair (new id, CategoryId) for the next level.
				if (!node.hasField("CategoryValueId")) {
					sqlDbParams.add(TSqlDbFactory.createParam(1, node.getFieldStringValue("Name")));
					sqlDbParams.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntFromId(categoryStruct.getFieldIdentifierValue("CategoryId"))));
					sqlDbParams.add(TSqlDbFactory.createParam(3, udrIdFactory.getIntTabFromId(categoryValueId)[0]));
					sqlDbParams.add(TSqlDbFactory.createParam(4, node.getFieldIntegerValue("NodeType")));

					int categoryValuesId = TSqlDbFactory.write(dbResource,
							insertCategoryValueQueryWithParentCategory(), sqlDbParams, dbControllerDescription, false);
					childValueId = udrIdFactory.createFromIntTab(new int[]
										{
											categoryValuesId, 
											udrIdFactory.getIntFromId(categoryStruct.getFieldIdentifierValue("CategoryId"))
									});
				} else {
					// An existing child is removed from the deletion set, so categoryWrite keeps
					// it, and it is re-pointed at this parent.
					valuesToClear.remove(udrIdFactory.getIntTabFromId(node.getFieldIdentifierValue("CategoryValueId"))[0]);
					sqlDbParams.add(TSqlDbFactory.createParam(1, node.getFieldStringValue("Name")));
					// Position 2 is the parent link. It moves the child under categoryValueId even
					// if it was stored elsewhere in the tree.
					sqlDbParams.add(TSqlDbFactory.createParam(2, udrIdFactory.getIntTabFromId(categoryValueId)[0]));
					sqlDbParams.add(TSqlDbFactory.createParam(3, node.getFieldIntegerValue("NodeType")));
					sqlDbParams.add(TSqlDbFactory.createParam(4, udrIdFactory
							.getIntFromId(categoryStruct.getFieldIdentifierValue("CategoryId"))));
					sqlDbParams.add(TSqlDbFactory.createParam(5, udrIdFactory.getIntTabFromId(node
									.getFieldIdentifierValue("CategoryValueId"))[0]));

					TSqlDbFactory.write(dbResource, updateCategoryValueQueryWithParentCategory(),	sqlDbParams, "", false);

					childValueId = node.getFieldIdentifierValue("CategoryValueId");
				}

				// The child's own id becomes the parent for the next level, with the same shared
				// map and release flag.
				storeCategoryValueTable(childValueId, categoryValues.getFieldTableValue("ChildTab"), categoryStruct,
						dbResource, dbControllerDescription, writeMode, identityInsert, udrIdFactory, releaseResource, valuesToClear);
				}
		} finally {
			// Each recursion level releases the resource when releaseResource is true.
			// categoryWrite passes false, because it releases the resource itself.
			if (releaseResource)
				dbResource.release();
		}
	}
/**
 * Funkcja pobiera listę struktur UdrStruct do reprodukcji bufora aplikacji
 * 
 * @param dateFrom 
 * @return UdrClosableIterator
 * @throws EDbControllerException
 */    
   public static UdrClosableIterator categoryReadListForBufferSinceLastUpdate(ISqlDbResource dbResource, boolean releaseResource,
		   IDateTime dateFrom, IUdrIdFactory udrIdFactory) throws EDbControllerException {
		 // Returns an iterator of category structs whose LastUpdate is on or after dateFrom. The
		 // query and its single parameter come from the two helpers below.
		 try {
	     	return TSqlDbFactory.readIteratorWithVertConv(dbResource,
	     			getSelectForReadingCategorySinceLastUpdate(),
	     			getSelectSinceLastUpdateParam(dateFrom),
	     			new TCategoryVerticalConverter(udrIdFactory), true);
		 } catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		 } finally{
			 dbResource.release();
		 }
	}
   
   private static String getSelectForReadingCategorySinceLastUpdate() {
		String sqlText = readAllforverticalLastUpdateQuery();
		sqlText += " WHERE CustomerCategory.LASTUPDATE>=? ";
		// Rows are ordered by LastUpdate, then CategoryId. All joined rows of one category share
		// its LastUpdate, so they stay next to each other for the converter.
		sqlText += " ORDER BY CustomerCategory.LASTUPDATE, CustomerCategory.CategoryId ";
		return sqlText;
   }
   
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(
			IDateTime dateFrom) {
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
		// dateFrom is the only placeholder, at position 1.
		params.add(TSqlDbFactory.createParam(1, dateFrom));
		return params;
	}
   
    private static String getCountSelectSindLastUpdate() {
    	// Counts only CustomerCategory rows, without the join, so the result counts categories
    	// rather than value rows. The alias Ile is what the converter reads.
    	return 	"Select Count(*) as Ile From CustomerCategory Where LastUpdate>=?";
    }

    static int categoryCountSinceLastUpdate(ISqlDbResource dbResource, IDateTime dateFrom) throws EDbControllerException {
        // The description is read before the try so that the error messages can include it. The
        // resource is released in finally whatever happens.
        String dbControllerDescription = dbResource.getDbControllerDescription();
        try {
        	// The count comes back under field Count, because createOneIntUdrRowConverter maps
        	// column Ile to it.
        	return TSqlDbFactory.readStructWithRowConv(dbResource, getCountSelectSindLastUpdate(), 
        			TSqlDbFactory.createOneDateTimeParamList(dateFrom), 
        				TSqlDbFactory.createOneIntUdrRowConverter("Count","Ile"), "", 
        				true).getFieldIntegerValue("Count");
        }catch (UdrException e) {
        	throw new EDbControllerException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"+dbControllerDescription+"Wystąpił błąd przy odczycie ilości kategorii w bazie");
        } catch (ESqlDbException e) {
        	throw new EDbControllerException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"+dbControllerDescription+"Wystąpił błąd przy odczycie ilości kategorii w bazie");
		} finally {
			dbResource.release();
		}
    }
    
    /**
     * Turns the joined rows of one category into a seven-field struct. The indices in
     * convertColumnMap and the positions in convertRowList's output must stay the same.
     */
    private static class TCategoryVerticalConverter implements
	UdrVerticalConverter {

    	/**
    	 * This factory builds every identifier the converter produces, so ids match the caller's
    	 * id scheme.
    	 */
    	IUdrIdFactory udrIdFactory;
    	
		TCategoryVerticalConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		   
		/**
		 * The input column map is not consulted. The output layout is fixed: CategoryId,
		 * IsDeleted, IsReadOnly, Name, CategoryValues, Creation, LastUpdate.
		 */
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
		UdrRowConverter.UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
		resultColumnMap.put("CategoryId", new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
		resultColumnMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
		resultColumnMap.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
		resultColumnMap.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
		resultColumnMap.put("CategoryValues", new TUdrColumnMapItem(4, UdrStruct.FieldType.TABLE));
		resultColumnMap.put("Creation", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
		resultColumnMap.put("LastUpdate", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
		return resultColumnMap;
	}
	
		/**
		 * The category-level fields come from the first row. Each row with a non-null
		 * CategoryValueId adds one value struct to the CategoryValues table.
		 */
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap,
				ArrayList<Object[]> rowList) throws UdrException {
			Object[] outList = new Object[7];
			// The category id is decoded once from the first row. isNewRow guarantees all rows in
			// the list share it.
			outList[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get("CategoryId").getColumnNumber()]));
			// IsDeleted and IsReadOnly are not stored in the table, so they are set to false for
			// every category read.
			outList[1] = new Boolean(false);
			outList[2] = new Boolean(false);
			outList[3] = (String) rowList.get(0)[columnMap.get("Name").getColumnNumber()];
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int i = 0; i < rowList.size(); i++) {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				if (rowList.get(i)[columnMap.get("CategoryValueId").getColumnNumber()] != null) {
		        // The value id is built as the pair (value id, category id). Writers take element
		        // 0 of this pair back as the plain value id.
		        struct.addIdentifierValue("CategoryValueId",
		        udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("CategoryValueId").getColumnNumber()]),
		        UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("CategoryId").getColumnNumber()])));
				// CategoryId here is parsed from the column's text form, while everywhere else it
				// is decoded with getKeyIdAsInt.
				struct.addIdentifierValue("CategoryId", udrIdFactory.createFromInt(Integer.parseInt(rowList.get(i)[columnMap.get("CategoryId").getColumnNumber()].toString())));
				struct.addBooleanValue("IsDeleted",new Boolean(false));
		        struct.addBooleanValue("IsReadOnly",new Boolean(false));
		        if (rowList.get(i)[columnMap.get("CategoryValueName").getColumnNumber()] != null) 
		            struct.addStringValue("Name", rowList.get(i)[columnMap.get("CategoryValueName").getColumnNumber()].toString());
		        else 
		            struct.addStringValue("Name","");
		        struct.addBooleanValue("IsDeleted", false);
		        struct.addBooleanValue("IsReadOnly", false);
				struct.addBooleanValue("IsChangeAllowed", true);
				// Type is set to -1 for every value; no column feeds it.
				struct.addIntegerValue("Type", -1);

				// The parent id, when present, uses the same pair layout as CategoryValueId,
				// combining the parent value id with this category id.
				if (rowList.get(i)[columnMap.get("ParentCategoryValueId").getColumnNumber()] != null)
					struct.addIdentifierValue("ParentCategoryValueId",
							udrIdFactory.createFromTwoInt(
									UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("ParentCategoryValueId").getColumnNumber()]),
									UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("CategoryId").getColumnNumber()])));
				// NodeType: 1 gdy wartość jest przypisana, 0 w przeciwnym razie
				if (((BigDecimal) rowList.get(i)[columnMap.get("NodeType")
						.getColumnNumber()]).compareTo(new BigDecimal(0)) != 0)
					struct.addIntegerValue("NodeType", 1);
				else
					struct.addIntegerValue("NodeType", 0);
				table.addElement(struct);
			}

			}
			outList[4] = table;
		    // The dates come from the first row, since every joined row repeats the category's own
		    // dates.
		    outList[5] = (Date) rowList.get(0)[columnMap.get("Creation").getColumnNumber()];
		    outList[6] = (Date) rowList.get(0)[columnMap.get("LastUpdate").getColumnNumber()];
		    return outList;
		}
	
		/**
		 * Returns true when the row's CategoryId differs from that of the row being mapped. For
		 * example, ids 4 then 4 give false, keeping one struct, and 4 then 5 give true.
		 */
		public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] rowObjArray,
				Object[] mapedObjArray) {
			UdrRowConverter.UdrColumnMapItem item = columnMap.get("CategoryId");
	        int rowId = UdrFactory.getKeyIdAsInt(rowObjArray[item.getColumnNumber()]);
	        int mapedId = UdrFactory.getKeyIdAsInt(mapedObjArray[item.getColumnNumber()]);
	        if (rowId != mapedId) 
	            return true;
	        else 
	            return false;
		}
    }

	/**
	 * The parameters are Name, then ExternalId in the WHERE clause. LastUpdate is stamped by the
	 * server.
	 */
	private static String updateCategoryExtQuery() {
		return "UPDATE CustomerCategory SET "
				+ " Name=?,"
				+ "LastUpdate=getdate()"
				+ " WHERE ExternalId=?";
	}
	
	/**
	 * The parameters are Name and ExternalId, and both dates come from getdate().
	 */
	private static String insertCategoryWithExtIdQuery() {
		return 	"INSERT INTO CustomerCategory(Name,ExternalId,Creation,LastUpdate) "
				  + "VALUES(?,?,getdate(),getdate())";
	}

	/**
	 * The order is CategoryId, Name, ExternalId, unlike the id-based inserts. The update below
	 * uses the same order, so one parameter list serves both.
	 */
	private static String insertCategoryValueWithExtIdQuery() {
		return 	"INSERT INTO CustomerCategoryValue(CategoryId,Name,ExternalId) VALUES(?,?,?)";
	}

	/**
	 * The WHERE on ExternalId comes last, so it lines up with position 3 of the shared list in
	 * dataExchangeCategoryValueAdd.
	 */
	private static String updateCategoryValueWithExtIdQuery() {
		return "UPDATE "
			     + " CustomerCategoryValue SET CategoryId=?,"
			     + "Name=? where ExternalId=?";
	}
	
	/**
	 * An existence probe by ExternalId; the selected constant is ignored.
	 */
	private static String getIsExtCategory() {
	     return "Select 1 FROM CustomerCategory WHERE ExternalId=?";
	}
	
	private static String getIsCategoryValueExt() {
	     return "Select 1 FROM CustomerCategoryValue WHERE ExternalId=?";
	}
	
	/**
	 * Read through TAPICategoryValueConverter, which expects exactly these two columns.
	 */
	private static String selectExternalCategoryValue() {
		return "Select CategoryValueId,ExternalId "
				 + "FROM CustomerCategoryValue WHERE ExternalId=?";
	}
	
	/**
	 * There is no WHERE clause: every value row gets IsActive set to 0, and no row is removed.
	 */
	private static String deleteExtCategoryValueAllQuery() {
	    return 	"UPDATE CustomerCategoryValue SET IsActive=0 ";
	}
	
	/**
	 * Like the value statement above, this marks every category inactive instead of deleting rows.
	 */
	private static String deleteExtCategoryAllQuery() {
	    return 	"UPDATE "
	    		  + " CustomerCategory  SET IsActive=0  ";
	}
	
	/**
	 * Unlike the bulk statements above, this removes the row for real.
	 */
	private static String deleteCategoryValueByCategoryValueExtIdQuery() {
		return "DELETE FROM  CustomerCategoryValue where ExternalId=? ";
	}
	
	
	static UdrStruct dataExchangeCategoryReadExternalCategoryValue(String extId, ISqlDbResource dbResource, boolean releaseResource) throws EDbControllerException {
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		paramList.add(TSqlDbFactory.createParam(1, extId));
	    try {
	    	// Returns a struct with CategoryValueId and ExternalId for the value with the given
	    	// external id.
	    	return  TSqlDbFactory.readStructWithRowConv(dbResource, selectExternalCategoryValue(), paramList,
	    			new TAPICategoryValueConverter(), "blad categoryReadByExtId", releaseResource);
	    } catch (ESqlDbException e) {
	    	throw new EDbControllerException(e.getMessage(),e);
	    } finally {
	    	if(releaseResource) dbResource.release();
	    }
	}
	
	
	static void dataExchangeCategoryWrite(UdrStruct categoryStruct, ISqlDbResource dbResource,
			String dbControllerDescription, IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDataExchangeException {
		// Upserts the category by ExternalId first, then each listed value through
		// dataExchangeCategoryValueAdd. Values need the category row to exist already, because
		// that method looks the category up by CategoryExtId.
		try {
			locStartTransaction(dbResource);
			try {			
				ArrayList<ISqlDbStatementParam> sqlQuery = new ArrayList<ISqlDbStatementParam>();
				
				String categoryExtId = categoryStruct.getFieldStringValue("CategoryExtId");
				// Any ESqlDbException from the probe means the external id is not stored yet, so
				// the insert path is taken.
				boolean exists = true;
				try {
					ArrayList<ISqlDbStatementParam> sqlExistsQuery = new ArrayList<ISqlDbStatementParam>();
					sqlExistsQuery.add(TSqlDbFactory.createParam(1, categoryExtId));
					TSqlDbFactory.readStructWithRowConv(dbResource, TDbLibCustomerCategory
							.getIsExtCategory(), sqlExistsQuery, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
				} catch (ESqlDbException e) {
					exists = false;
				}
				if (!exists) {
					try {
						sqlQuery.add(TSqlDbFactory.createParam(1, categoryStruct.getFieldStringValue("Name")));
						sqlQuery.add(TSqlDbFactory.createParam(2, categoryExtId));
	
						TSqlDbFactory.write(dbResource, TDbLibCustomerCategory.insertCategoryWithExtIdQuery(), sqlQuery,
								dbControllerDescription, false);
					} catch (UdrException e) {
						throw new ESqlDbException("Dodanie nowej kategorii", e);
					}
				} else {
					try {
						sqlQuery.add(TSqlDbFactory.createParam(1, categoryStruct.getFieldStringValue("Name")));
						sqlQuery.add(TSqlDbFactory.createParam(2, categoryStruct.getFieldStringValue("CategoryExtId")));
						TSqlDbFactory.write(dbResource, TDbLibCustomerCategory.updateCategoryExtQuery(), sqlQuery,dbControllerDescription,
								false);
					} catch (UdrException e) {
						throw new ESqlDbException("Update kategorii", e);
					}
				}
				//Tabela struktur
				if (categoryStruct.hasField("CategoryValues")) {
					UdrTable categoryValues = categoryStruct.getFieldTableValue("CategoryValues");
	
					// Each value is rebuilt as a struct carrying the parent's CategoryExtId, which
					// is the key dataExchangeCategoryValueAdd uses to find the category.
					TBasicUdrStruct valueStruct;
					for (int i = 0; i < categoryValues.getCount(); i++) {
						UdrStruct rowStruct = (UdrStruct) categoryValues.getValue(i);
						
						valueStruct = new TBasicUdrStruct();
						valueStruct.addStringValue("CategoryValueExtId", rowStruct.getFieldStringValue("CategoryValueExtId"));
						valueStruct.addStringValue("CategoryExtId", categoryExtId);
						valueStruct.addBooleanValue("IsDeleted", new Boolean(false));
						valueStruct.addBooleanValue("IsReadOnly", new Boolean(false));
						valueStruct.addStringValue("Name", rowStruct.getFieldStringValue("Name"));
						// The call passes release false so the resource outlives the loop.
						dataExchangeCategoryValueAdd(valueStruct, dbResource, udrIdFactory, false);
					}
				}
			} catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji categoryWrite - brak pola ", e);
			}
			// Failures at commit are only printed, so the method returns normally.
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Błąd przy dodawaniu/modyfikacji kategorii", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Błąd przy dodawaniu/modyfikacji kategorii", e);
		} finally{
			if(releaseResource) dbResource.release();
		}
	}
	
	
	static void dataExchangeCategoryDeleteById(String categoryExtId, ISqlDbResource dbResource,
			IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDataExchangeException {
		// If no category has this external id, the lookup's EDbControllerException is swallowed,
		// nothing is deleted, and the transaction still commits.
		try {
			locStartTransaction(dbResource);		
			UdrStruct operStruct = null;
			try {
				operStruct = TDbLibCustomerCategory.categoryReadByExtId(categoryExtId, dbResource, udrIdFactory, false);
			} catch (EDbControllerException e) {
				operStruct = null;
			}
			if (operStruct != null)
				TDbLibCustomerCategory.categoryDeleteById(operStruct.getFieldIdentifierValue("CategoryId"), dbResource, udrIdFactory,false);
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId " + categoryExtId, e);
		} catch (EDbControllerException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId " + categoryExtId, e);
		} catch (UdrException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId " + categoryExtId, e);
		} finally{
			if (releaseResource) dbResource.release();
		}
	}
	
	static void dataExchangeCategoryDeleteAll(ISqlDbResource dbResource, boolean releaseResource)
			throws EDataExchangeException {
		// Marks the values inactive first, then the categories. Both updates run in one
		// transaction and roll back together.
		try {
			locStartTransaction(dbResource);
			TSqlDbFactory.write(dbResource, TDbLibCustomerCategory.deleteExtCategoryValueAllQuery(),
					TSqlDbFactory.createEmptyParamList(), "", false);
			TSqlDbFactory.write(dbResource, TDbLibCustomerCategory.deleteExtCategoryAllQuery(),
					TSqlDbFactory.createEmptyParamList(), "", false);
				locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wszystkich kategorii " , e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wszystkich kategorii ",  e);
		} finally{
			if(releaseResource) dbResource.release();
		}
	}
	
	static void dataExchangeCategoryValueDelete(String externalCategoryValueId, ISqlDbResource dbResource, boolean releaseResource)
			throws EDataExchangeException {
		// Deletes the value with the given ExternalId, inside its own transaction. No matching row
		// is not treated as an error here.
		try {
			locStartTransaction(dbResource);
			ArrayList<ISqlDbStatementParam> sqlQuery = new ArrayList<ISqlDbStatementParam>();
			sqlQuery.add(TSqlDbFactory.createParam(1, externalCategoryValueId));
			TSqlDbFactory.write(dbResource, TDbLibCustomerCategory.deleteCategoryValueByCategoryValueExtIdQuery(),
					sqlQuery, "", false);
				locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - kasowanie wartość w kategorii", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - kasowanie wartość w kategorii", e);
		} finally{
			if(releaseResource) dbResource.release();
		}
	}	
	
	static void dataExchangeCategoryValueAdd(UdrStruct categoryValue, ISqlDbResource dbResource,
			IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDataExchangeException {
		// Finds the category through CategoryExtId, inserts or updates the value keyed by its own
		// ExternalId, and commits. A category that cannot be found aborts with
		// EDataExchangeException after a rollback.
		try {
			locStartTransaction(dbResource);
			UdrStruct category = TDbLibCustomerCategory.categoryReadByExtId(categoryValue.getFieldStringValue("CategoryExtId"), dbResource,
					udrIdFactory, false);
			ArrayList<ISqlDbStatementParam> sqlQuery = new ArrayList<ISqlDbStatementParam>();
	
			// Any ESqlDbException from the probe means the value's external id is not stored yet.
			boolean exists = true;
			try {
				ArrayList<ISqlDbStatementParam> sqlDbParamsValue = new ArrayList<ISqlDbStatementParam>();
				sqlDbParamsValue.add(TSqlDbFactory.createParam(1, categoryValue.getFieldStringValue("CategoryValueExtId")));
	
				TSqlDbFactory.readStructWithRowConv(dbResource, getIsCategoryValueExt(), sqlDbParamsValue, 
						TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
			} catch (ESqlDbException e) {
				exists = false;
			}
	
			// The parameter list is built once. Both statements take CategoryId, Name and
			// ExternalId in this order.
			UdrIdentifier CategoryId = category.getFieldIdentifierValue("CategoryId");
			sqlQuery.add(TSqlDbFactory.createParam(1, JCentralDbControllerFactory.getUdrIdFactory().
					getIntFromId(CategoryId)));
			sqlQuery.add(TSqlDbFactory.createParam(2, categoryValue.getFieldStringValue("Name")));
			sqlQuery.add(TSqlDbFactory.createParam(3, categoryValue.getFieldStringValue("CategoryValueExtId")));
	
			if (exists)
				TSqlDbFactory.write(dbResource, updateCategoryValueWithExtIdQuery(), sqlQuery, "", false);
			else
				TSqlDbFactory.write(dbResource, insertCategoryValueWithExtIdQuery(), sqlQuery, "", false);
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		} catch (EDbControllerException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		} catch (UdrException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		} finally {
			if(releaseResource) dbResource.release();
		}	
	}
	
    /**
     * Maps the selectExternalCategoryValue row to two fields. The id is built from a single int by
     * the factory from JCentralDbControllerFactory.
     */
    private static class TAPICategoryValueConverter implements UdrRowConverter {
    	
    	public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
	        resultColumnMap.put("CategoryValueId", new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
	        resultColumnMap.put("ExternalId", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
	        return resultColumnMap;
	    }

	    public Object[] convertRow(UdrColumnMap columnMap, Object[] rowObjArray)
	        throws UdrException {
	        Object[] outList = new Object[2];
	        outList[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rowObjArray[columnMap.get("CategoryValueId").getColumnNumber()]));
	        outList[1] = (String) rowObjArray[columnMap.get("ExternalId").getColumnNumber()];
	        return outList;
	    }
    }
    
    /**
     * Konwerter daty ostatniej aktualizacji kategorii
     */
    private static class TLastUpdateConverter implements UdrRowConverter {
    	
    	/**
    	 * Maps the single LastUpdate column that getIsCategory selects. Its result is compared in
    	 * categoryWrite's REGENERATEDATABASE check.
    	 */
    	public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
	        resultColumnMap.put("LastUpdate", new TUdrColumnMapItem(0,UdrStruct.FieldType.DATE));
	        return resultColumnMap;
	    }

	    public Object[] convertRow(UdrColumnMap columnMap, Object[] rowObjArray)
	        throws UdrException {
	        Object[] outList = new Object[1];
	        outList[0] = (Date) rowObjArray[columnMap.get("LastUpdate").getColumnNumber()];
	        return outList;
	    }
    }
    
	/**
	 * Both driver-level failures become EDbNoneTransactionException. Callers then roll back and
	 * wrap it in their own exception type.
	 */
	private static void locStartTransaction(ISqlDbResource dbResource) throws EDbNoneTransactionException {
		try {
			dbResource.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}
	
	/**
	 * Commit failures are printed and swallowed, so callers cannot tell a failed commit from a
	 * successful one.
	 */
	private static void locCommitTransaction(ISqlDbResource dbResource) {
		try {
			dbResource.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rollback failures are printed and swallowed, so the caller's own wrapped exception is still
	 * the one thrown.
	 */
	private static void locRollbackTransaction(ISqlDbResource dbResource) {
		try {
			dbResource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
}
