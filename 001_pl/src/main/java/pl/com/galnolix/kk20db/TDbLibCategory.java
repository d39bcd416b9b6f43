/*
 * Reads and writes product categories and their tree of category values through parameterised SQL,
 * run by TSqlDbFactory on a caller-supplied ISqlDbResource. Private builders compose the SQL text.
 * The public methods open a transaction with locStartTransaction, run their reads and writes, then
 * commit or roll back through locCommitTransaction and locRollbackTransaction, and release the
 * resource in finally when asked. Reads go through TCategoryVerticalConverter, which folds the
 * one-row-per-value join into one struct per category holding a CategoryValues table.
 * categoryWrite and categoryWriteWithLastUpdate insert, update or delete value rows to match an
 * incoming tree, recursing through storeCategoryValueTable. The dataExchange methods do similar
 * work keyed by ExternalId strings.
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
 * Only static members and nested converters; every method takes the resource and id factory as
 * arguments, so the class itself holds no state.
 */
public class TDbLibCategory {

	/**
	 * The LEFT JOIN yields one row per category value, and one row with null value columns for a
	 * category that has none; TCategoryVerticalConverter skips that null row. NodeType here is not
	 * a stored column but the number of ProductCategoryValue links to the value, which the
	 * converter reduces to 0 or 1. The aliases CategoryValueName, NodeValue, ParentCategoryValueId
	 * and Position are the names convertRowList looks up.
	 */
	private static String selectQuery(){
		return "SELECT Category.CategoryId,Category.Name,Category.Creation,Category.LastUpdate," 
				+ "CategoryValue.CategoryValueId,CategoryValue.Name as CategoryValueName,"
				+ "CategoryValue.NodeValue as NodeValue,CategoryValue.ParentCategoryValueId as ParentCategoryValueId," 
				+ "CategoryValue.Position as Position,"
				+ "( select count(*) from ProductCategoryValue PCV where PCV.CategoryValueId=CategoryValue.CategoryValueId"
				+ ") as NodeType "
				+ "FROM Category "		
				+ "LEFT JOIN CategoryValue on Category.CategoryId=CategoryValue.CategoryId ";

	}

	/**
	 * Selects one category and all its values; the single placeholder takes the integer
	 * CategoryId, bound by createOneIntIdParamList in the callers.
	 */
	private static String readQuery(){
		return selectQuery()		
			+" WHERE Category.CategoryId=?";
	}
	
	/**
	 * Same select filtered by the external string key; categoryReadByExtId binds the ExternalId as
	 * parameter 1.
	 */
	private static String readCategoryByExtIdQuery() {
		return selectQuery() 				
				+ "  WHERE Category.ExternalId=?"; 		

	}

	/**
	 * Ordering by CategoryId keeps all rows of a category next to each other, which the iterator
	 * needs because isNewRow compares a row only with the one before it.
	 */
	private static String readAllforverticalQuery() {
		return selectQuery() 			
				+ " order by Category.CategoryId";

	}
	/**
	 * Returns the bare join so getSelectForReadingCategorySinceLastUpdate can append its own WHERE
	 * and ORDER BY.
	 */
	private static String readAllforverticalLastUpdateQuery() {
		return selectQuery(); 
	}

	
	/**
	 * Unfinished statement that ends after Name=?; each caller appends the other SET items and the
	 * WHERE clause, so Name is always parameter 1.
	 */
	private static String updateCategoryQuery(){
		return "UPDATE Category SET "
		+ " Name=?"
;
	}
	/**
	 * Parameters: 1 Name, 2 CategoryId; LastUpdate is set by the database clock through getdate().
	 */
	private static String updateCategoryNowDateQuery(){
		return updateCategoryQuery()
		+ " ,LastUpdate=getdate()"
		+ " WHERE CategoryId=?";
	}	
	/**
	 * Parameters: 1 Name, 2 LastUpdate, 3 CategoryId.
	 */
	private static String updateCategoryWithLastUpdateQuery(){
		return updateCategoryQuery()
		+ " ,LastUpdate=?"
		+ " WHERE CategoryId=?";
	}	
	/**
	 * With true the parameters are 1 Name, 2 Creation, 3 LastUpdate, 4 CategoryId; with false
	 * LastUpdate comes from getDate() and CategoryId moves to 3. categoryWrite fills its lists in
	 * exactly this order for each flag value.
	 */
	private static String updateCategoryWithDateQuery(boolean withLastUpdateDate){
		if (withLastUpdateDate)
			return updateCategoryQuery()
			+ ",Creation=?,LastUpdate=?"
			+ " WHERE CategoryId=?";
		else
			return updateCategoryQuery()
			+ ",Creation=?,LastUpdate=getDate()"
			+ " WHERE CategoryId=?";
	}
	
	/**
	 * Unfinished INSERT that stops after the placeholder for Name; the builders below close the
	 * VALUES list. For example insertCategoryNowDateQuery yields VALUES(?,getdate(),getdate())
	 * with only Name bound.
	 */
	private static String insertCategoryQuery(){
		return "INSERT INTO "
			+ "Category(Name,Creation,LastUpdate) "
			+ "VALUES(?";
	}
	private static String insertCategoryNowDateQuery(){
		return insertCategoryQuery()
			+ ",getdate(),getdate())";
	}
	/**
	 * Parameters: 1 Name, 2 Creation, 3 LastUpdate; categoryWriteWithLastUpdate binds the same
	 * timestamp to both dates.
	 */
	private static String insertCategoryWithLastUpdateQuery(){
		return insertCategoryQuery()
			+ ",?,?)";
	}
	/**
	 * Parameters: 1 Name, 2 Creation; LastUpdate is set by the database.
	 */
	private static String insertCategoryDateQuery(){
		return insertCategoryQuery()
			+ ",?,getDate())";
	}
	/**
	 * Unfinished INSERT that supplies CategoryId explicitly as parameter 2, after Name.
	 */
	private static String insertCategoryWithIdQuery(){
		return "INSERT INTO "
			+ "Category(Name,CategoryId,Creation,LastUpdate) "
			+ "VALUES(?,?";
	}
	/**
	 * With true the values are Name, CategoryId, Creation, LastUpdate; with false the fourth is
	 * getDate(), leaving three parameters. categoryWrite prefixes SET IDENTITY_INSERT when
	 * identityInsert is set, so the explicit id can be written into the identity column.
	 */
	private static String insertCategoryWithIdWithDateQuery(boolean withLastUpdateDate){
		if (withLastUpdateDate)
			return insertCategoryWithIdQuery()
			+ ",?,?)";
		else
			return insertCategoryWithIdQuery()
			+ ",?,getDate())";
	}
	/**
	 * Used as an existence probe: categoryWrite treats a failed read as an absent row, and in
	 * REGENERATEDATABASE mode compares the LastUpdate it returns with the incoming one.
	 */
	private static String getIsCategory(){
		return "Select LastUpdate"
			+ " FROM Category WHERE CategoryId=?";
	}
	
	/**
	 * Removes the category row; categoryDeleteById runs it last, after the rows that refer to the
	 * category are gone.
	 */
	private static String deleteCategoryQuery(){
		return "DELETE FROM Category WHERE CategoryId=?";
	}
	/**
	 * Removes every value of one category in a single statement.
	 */
	private static String deleteCategoryValueQuery(){
		return "DELETE FROM CategoryValue WHERE CategoryId=?";
	}
	/**
	 * Removes one value by its own id; used for stored values no longer present in an incoming
	 * tree.
	 */
	private static String deleteCategoryValueByCategoryValueIdQuery(){
		return "DELETE FROM  CategoryValue where CategoryValueId=?";
	}
	/**
	 * Removes the product links of one value; always run before that value itself is deleted.
	 */
	private static String deleteProductCategoryValueQuery(){
		return "DELETE FROM ProductCategoryValue WHERE CategoryValueId=?";
	}

	/**
	 * Parameters: 1 Name, 2 CategoryId, 3 NodeType, 4 NodeValue, 5 Position; ParentCategoryValueId
	 * is not listed, so top-level values get whatever the table gives that column.
	 */
	private static String insertCategoryValueQuery(){
		return "INSERT INTO CategoryValue(Name,CategoryId,NodeType,NodeValue,Position) VALUES(?,?,?,?,?)"; 

	}
	/**
	 * Parameters: 1 Name, 2 CategoryId, 3 ParentCategoryValueId, 4 NodeType, 5 NodeValue, 6
	 * Position; used for child values, and in SYNCHRONIZATION mode with a null parent.
	 */
	private static String insertCategoryValueQueryWithParentCategory()	{ 
		return "INSERT INTO CategoryValue(Name,CategoryId,ParentCategoryValueId,NodeType,NodeValue,Position) VALUES(?,?,?,?,?,?)"; 

	}
	/**
	 * Seven parameters with the explicit CategoryValueId fourth, after the parent id;
	 * SYNCHRONIZATION_WITH_CHECK uses it to insert a value under the id the incoming data carries.
	 */
	private static String insertCategoryValueWithIdQuery(){
		return "INSERT INTO CategoryValue(Name,CategoryId,ParentCategoryValueId,CategoryValueId,NodeType,NodeValue,Position) VALUES(?,?,?,?,?,?,?)"; 
	}
	
	/**
	 * Parameters: 1 Name, 2 NodeType, 3 NodeValue, 4 Position, 5 CategoryId, 6 CategoryValueId;
	 * the parent link is left unchanged. Matching on both ids means a value id that belongs to
	 * another category updates nothing.
	 */
	private static String updateCategoryValueQuery() {
		return "UPDATE CategoryValue SET  Name=? , NodeType=?,NodeValue=?,Position=? WHERE CategoryId=? and CategoryvalueId=?   "; 
	}
	/**
	 * Like updateCategoryValueQuery but sets ParentCategoryValueId as parameter 2, shifting the
	 * rest: 3 NodeType, 4 NodeValue, 5 Position, 6 CategoryId, 7 CategoryValueId. Binding a null
	 * parent puts the value at the top level.
	 */
	private static String updateCategoryValueQueryWithParentCategory()
	{
		return "UPDATE CategoryValue SET  Name=?,ParentCategoryValueId=?, NodeType=?, NodeValue=?,Position=? WHERE CategoryId=? and CategoryvalueId=? "; 
	}
	/**
	 * Existence probe for a value id; the row is ignored and only success or an ESqlDbException
	 * matters.
	 */
	private static String getIsCategoryValue(){
		return "Select 1 from CategoryValue WHERE  CategoryValueId=?"; 
	}
	
	
	/**
	 * Deletes a category with all its values and their product links inside one transaction, and
	 * returns a small struct with CategoryId and IsDeleted set to true. The category is read first
	 * so the value ids are known before any row is removed.
	 */
	public static UdrStruct categoryDeleteById(UdrIdentifier pCategoryId,
											   ISqlDbResource pDBResource,
											   IUdrIdFactory pUdrIdFactory,
											   boolean pReleaseResource) 
											throws EDbControllerException, 
												   EDbNoneTransactionException{
		try {
			locStartTransaction(pDBResource);
			
			// Reads with release false, since the same resource carries the deletes that follow.
			UdrStruct vStruct = TSqlDbFactory.readStructWithVertConv(pDBResource,
																	 readQuery(),
																	 TSqlDbFactory.createOneIntIdParamList(pCategoryId, pUdrIdFactory),
																	 new TCategoryVerticalConverter(pUdrIdFactory),
																	 "", 
																	 false);
			

			 try { 
					// Each CategoryValueId was built by the converter from two ints with the value
					// key first, so element 0 is the key for the ProductCategoryValue delete.
					UdrTable vTabelaOFProductCategoryValue =  vStruct.getFieldTableValue("CategoryValues");
					for (int i = 0; i < vTabelaOFProductCategoryValue.getCount(); i++) {
					   UdrStruct vStructOfProductCatValue = (UdrStruct)  vTabelaOFProductCategoryValue.getValue(i);
					   ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();					
					   vParams.add(TSqlDbFactory.createParam(1,
																	pUdrIdFactory.getIntTabFromId(vStructOfProductCatValue.getFieldIdentifierValue("CategoryValueId"))[0]));
							
					   // Links are removed one value at a time, before the values, so no link row
					   // is left referring to a removed value.
					   TSqlDbFactory.write(pDBResource,
												 deleteProductCategoryValueQuery(),
												 vParams,
												 "",
												 false);

					}
	 		
			} catch ( UdrException pE ) {		
				// Field access errors are turned into ESqlDbException so the outer handler rolls
				// the whole delete back.
				throw new ESqlDbException( "Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
								                 + pE.getMessage(),
											   pE );
			}

	
			
			// With the links gone, all values of the category go in one statement, then the
			// category row itself.
			TSqlDbFactory.write(pDBResource,
								deleteCategoryValueQuery(),
								TSqlDbFactory.createOneIntIdParamList(pCategoryId, pUdrIdFactory),
								"",
								false);
			
			TSqlDbFactory.write(pDBResource,
								deleteCategoryQuery(),
								TSqlDbFactory.createOneIntIdParamList(pCategoryId, pUdrIdFactory),
								"",
								false);
			locCommitTransaction(pDBResource);
			
			
		} catch (EDbNoneTransactionException pE) {
			// Either failure kind rolls back everything since locStartTransaction and is reported
			// as EDbControllerException; a failed rollback is only printed.
			locRollbackTransaction(pDBResource);
			throw new EDbControllerException( "Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
										      + pE.getMessage(),
											  pE);
		} catch (ESqlDbException pE) {
			locRollbackTransaction(pDBResource);
			throw new EDbControllerException( "Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
										      + pE.getMessage(),
										      pE);
		}finally {
			// Runs after commit or rollback alike; dataExchangeCategoryDeleteById passes false
			// because the resource belongs to its own transaction.
			if (pReleaseResource) pDBResource.release();
		}
		// Built only after a successful run; on failure the method has already thrown.
		TBasicUdrStruct vResult = new TBasicUdrStruct();

		vResult.addIdentifierValue("CategoryId", pCategoryId);
		vResult.addBooleanValue("IsDeleted", true);	
				
		return vResult;
	}

	/**
	 * Reads one category by integer id into a struct with Name, Creation, LastUpdate and a
	 * CategoryValues table. The release flag is handed to readStructWithVertConv and also acted on
	 * here in finally. categoryWrite calls it with false to re-read inside its own transaction.
	 */
	public static UdrStruct categoryReadById(UdrIdentifier pCategoryId,
			ISqlDbResource pDBResource,
			IUdrIdFactory pUdrIdFactory,
			boolean pReleaseResource) 
			throws EDbControllerException {

		try {
			return TSqlDbFactory.readStructWithVertConv(pDBResource,
																readQuery(),
																TSqlDbFactory.createOneIntIdParamList(pCategoryId, pUdrIdFactory),
																new TCategoryVerticalConverter(pUdrIdFactory),
																"blad ProductReadById", 
																pReleaseResource);

		} catch (ESqlDbException pE) { 
			throw new EDbControllerException(pE.getMessage(), pE);
		} finally { 
			if (pReleaseResource) pDBResource.release();
		}
	}

	/**
	 * Same read keyed by the ExternalId string; the dataExchange methods use it to turn an
	 * external key into the internal CategoryId, and treat the EDbControllerException it throws on
	 * a failed read as not found.
	 */
	static UdrStruct categoryReadByExtId(String pExtId,
			ISqlDbResource pDBResource,
			IUdrIdFactory pUdrIdFactory,
			boolean pReleaseResource) 
			throws EDbControllerException {
		
		ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();
		vParams.add(TSqlDbFactory.createParam(1,
											  pExtId));
		try {
			return TSqlDbFactory.readStructWithVertConv(pDBResource,
																readCategoryByExtIdQuery(),
																vParams,
																new TCategoryVerticalConverter(pUdrIdFactory),
																"blad categoryReadByExtId", 
																pReleaseResource);

		} catch (ESqlDbException pE) { 
			throw new EDbControllerException(pE.getMessage(), pE);
		} finally { 
			if (pReleaseResource) pDBResource.release();
		}
	}

	/**
	 * Returns an iterator over all categories, one struct per category in CategoryId order, using
	 * an empty parameter list. The resource is released in finally unconditionally, and true is
	 * passed as the iterator's last argument.
	 */
	public static UdrClosableIterator categoryReadListForBuffer(IUdrIdFactory pUdrIdFactory, ISqlDbResource pDBResource) throws EDbControllerException {
		ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();
		try {
			return TSqlDbFactory.readIteratorWithVertConv(pDBResource,
					   								      readAllforverticalQuery(),
				   							     	      vParams,
				   							     	      new TCategoryVerticalConverter(pUdrIdFactory),
				   							     	      true);
		} catch (ESqlDbException pE) {
			throw new EDbControllerException(pE.getMessage(), pE);
		} finally {
			pDBResource.release();
		}
	}


	
	/**
	 * Writes a category and, depending on pWriteMode, its values, all in one transaction. With a
	 * null CategoryId the category is inserted and the generated id merged into pCategory;
	 * otherwise it is updated, or in the synchronization modes inserted under its given id. NORMAL
	 * then brings the stored values in line with the CategoryValues tree, while SYNCHRONIZATION
	 * and SYNCHRONIZATION_WITH_CHECK upsert a flat list. The returned struct is normally the one
	 * re-read in finally.
	 */
	public static UdrStruct categoryWrite(UdrStruct pCategory,
			ISqlDbResource pDBResource,
			String error_message,
			TDbLib.WriteMode pWriteMode,
			boolean identityInsert,
			IUdrIdFactory pUdrIdFactory,
			boolean pReleaseResource) throws EDbControllerException, EDbNoneTransactionException {
		try{
			// Started before any read, so every probe and write below, including those in
			// storeCategoryValueTable, is undone together when a handler rolls back.
			locStartTransaction(pDBResource);
			
			
			ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();
			UdrIdentifier vCategoryId;
			
			try {
				vCategoryId = pCategory.getFieldIdentifierValue("CategoryId");
				// Stays -1 only if pWriteMode matches none of the branches below that insert.
				int newCategoryId = -1;
				// New category: Name is parameter 1 in every insert variant that follows.
				if (vCategoryId.isNull())
						{
							vParams.add( TSqlDbFactory.createParam( 1, 
																  pCategory.getFieldStringValue( "Name" )));
							// Synchronization and regeneration keep the incoming Creation date;
							// LastUpdate is set by the database.
							if (( pWriteMode == TDbLib.WriteMode.SYNCHRONIZATION )
									|| ( pWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK )
									|| ( pWriteMode == TDbLib.WriteMode.REGENERATEDATABASE )){
								vParams.add( TSqlDbFactory.createParam( 2, 
																	  pCategory.getFieldDateValue("Creation")));
								newCategoryId = TSqlDbFactory.write(pDBResource, 
																	insertCategoryDateQuery(),
																	vParams,
																	error_message,
																	false);
							}						
							
							
							// NORMAL lets the database stamp both dates, so only Name is bound.
							if ( pWriteMode == TDbLib.WriteMode.NORMAL )
							{
								newCategoryId = TSqlDbFactory.write(pDBResource,
																	insertCategoryNowDateQuery (),
																	vParams,
																	error_message,
																	false);
							}
							
							// The int returned by write is taken as the new key and merged into
							// pCategory, so the value steps and the final re-read see the inserted
							// row.
							TBasicUdrStruct vTabId = new TBasicUdrStruct();
							vTabId.addIdentifierValue("CategoryId", pUdrIdFactory.createFromInt(newCategoryId));
				
							pCategory = UdrFactory.combineUdrStruct(pCategory, vTabId);
							
						}
						else {
							// Existing id: Name is still parameter 1, and each mode below appends
							// its own parameters to this same list.
							vParams.add( TSqlDbFactory.createParam( 1, 
																  	pCategory.getFieldStringValue( "Name" )));
						
	/*>>>>>>>>>>>>>>>>>>>> TRYB PRZEWIDYWANY DLA PRZESYŁANIA SYNCHRONIZACYJNEGO		*/	
							if (pWriteMode == TDbLib.WriteMode.SYNCHRONIZATION){
								// SYNCHRONIZATION inserts under the given id without checking
								// whether the row exists; parameters are Name, CategoryId,
								// Creation.
								vParams.add(TSqlDbFactory.createParam( 2, 
																	   pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
								vParams.add(TSqlDbFactory.createParam( 3,
																	   pCategory.getFieldDateValue("Creation")));

								// The IDENTITY_INSERT statement is prefixed in the same batch only
								// when identityInsert is true, letting the explicit CategoryId
								// into the identity column.
								String query = "";
								if (identityInsert)
									query = " SET IDENTITY_INSERT category ON; ";
								newCategoryId = TSqlDbFactory.write(pDBResource, 
																		query + insertCategoryWithIdWithDateQuery(false),
																		vParams,
																		error_message,
																		false);

								TBasicUdrStruct vTabId = new TBasicUdrStruct();
								vTabId.addIdentifierValue("CategoryId", pUdrIdFactory.createFromInt(newCategoryId));
					
								pCategory = UdrFactory.combineUdrStruct(pCategory, vTabId);
							}
		
	/*>>>>>>>>>>>>>>>>>>>> TRYB Z KONTROLĄ REKORDU PRZEWIDYWANY DLA PRZESYŁANIA SYNCHRONIZACYJNEGO */
							// (IMPORTU)
							if ( ( pWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK )					
									|| ( pWriteMode == TDbLib.WriteMode.REGENERATEDATABASE )){
								// exists starts true and is cleared only when the LastUpdate probe
								// throws; replace is set for REGENERATEDATABASE, which then writes
								// the incoming LastUpdate instead of the database clock.
								boolean exists = true;
								boolean replace = false;
								
									try{
										
			
																	
										// Any ESqlDbException from this read is taken as the row
										// being absent, which leads to an insert.
										UdrStruct categoryInDb = TSqlDbFactory.readStructWithRowConv(pDBResource,		
																									getIsCategory(),
																									TSqlDbFactory.createOneIntIdParamList(pCategory.getFieldIdentifierValue("CategoryId"), pUdrIdFactory),
																									new TLastUpdateConverter(),
																									"",
																									false);	
										// Regeneration keeps a newer stored row: if the stored
										// LastUpdate is later than the incoming one, for example
										// stored t2 and incoming t1 with t2 after t1, it commits
										// and returns the input struct without writing the
										// category or any value.
										if (pWriteMode == TDbLib.WriteMode.REGENERATEDATABASE){
											if (categoryInDb.getFieldDateValue("LastUpdate").after(pCategory.getFieldDateValue("LastUpdate"))) {
												locCommitTransaction(pDBResource);
												return pCategory; 
											}
										}						
										
									
										
									}catch (ESqlDbException pE) {
										 exists = false;  
									}
									
									if (pWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) replace = true;
									
									// Absent row: insert under the given id; parameter 3 is
									// Creation either way, and only replace adds LastUpdate as 4,
									// matching insertCategoryWithIdWithDateQuery(replace).
									if (!exists){	
										
											vParams.add(TSqlDbFactory.createParam( 2, 
																				  pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
											if (!replace) 
												vParams.add(TSqlDbFactory.createParam( 3, 
																				  	   pCategory.getFieldDateValue("Creation")));
											else {
												vParams.add(TSqlDbFactory.createParam( 3, 
																					   pCategory.getFieldDateValue("Creation")));
												vParams.add(TSqlDbFactory.createParam( 4, 
																					   pCategory.getFieldDateValue("LastUpdate")));
											} 
											
											String query = "";
											if (identityInsert)
												query = " SET IDENTITY_INSERT category ON; ";
											newCategoryId = TSqlDbFactory.write(pDBResource, 
																					query + insertCategoryWithIdWithDateQuery(replace),
																					vParams,
																					error_message,
																					false);

											TBasicUdrStruct vTabId = new TBasicUdrStruct();
											vTabId.addIdentifierValue("CategoryId", pUdrIdFactory.createFromInt(newCategoryId));
								
											pCategory = UdrFactory.combineUdrStruct(pCategory, vTabId);
										
									}else{										
											// Present row: Name and Creation are updated; without
											// replace CategoryId is parameter 3, with replace
											// LastUpdate is 3 and CategoryId 4, matching
											// updateCategoryWithDateQuery(replace).
											vParams.add(TSqlDbFactory.createParam( 2, 
																		        pCategory.getFieldDateValue("Creation")));
											if (!replace)
											{
												vParams.add(TSqlDbFactory.createParam( 3,
												  		pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));											
											
											}else{
												vParams.add(TSqlDbFactory.createParam( 3,
												  		pCategory.getFieldDateValue("LastUpdate")));
												vParams.add(TSqlDbFactory.createParam( 4,
											  		pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
											}
											
											// The IDENTITY_INSERT prefix is also sent before this
											// UPDATE when the flag is set.
											if (identityInsert)
												TSqlDbFactory.write(pDBResource, 
																	" SET IDENTITY_INSERT category ON; " + updateCategoryWithDateQuery(replace),
																	vParams,
																	 "",
																	 false);
									
											else
												TSqlDbFactory.write(pDBResource, 
																	updateCategoryWithDateQuery(replace),
																	vParams,
																	 error_message,
																	 false);													
									
									}
								}
									
		/*>>>>>>>>>>>>>>>>>>>> TRYB NORMALNY							*/									
															
							if ( pWriteMode == TDbLib.WriteMode.NORMAL )
							{
								// NORMAL update: Name as 1, CategoryId as 2, LastUpdate from the
								// database clock.
								vParams.add(TSqlDbFactory.createParam( 2, 
																	   pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
								TSqlDbFactory.write(pDBResource, 
													updateCategoryNowDateQuery(),
													vParams,
													 "",
													 false);						
							}
		
							}
			
			}catch (UdrException pE) {		
				// Field read errors become ESqlDbException so the outer handler rolls back.
				throw new ESqlDbException( "Błąd w funkcji categoryWrite",
											   pE );
			}
									
			
	/* Sortowanie w kategori (pozycja) tryb normalny*/									
									
														
			if (pWriteMode == TDbLib.WriteMode.NORMAL){
				// Maps each stored value id to itself and serves as a set of ids still unaccounted
				// for; ids named in the incoming tree are removed, and whatever is left gets
				// deleted afterwards.
				Map<Integer,Integer> vFietledCategoryValueNotInImportedStruct = new HashMap<Integer,Integer>();
				
				try {
					// Re-read inside the transaction with release false, so it sees the category
					// just inserted or updated.
					UdrStruct vNeededCategoryCategoyValues = categoryReadById(pCategory.getFieldIdentifierValue("CategoryId"),
																			  pDBResource,																 
																			  pUdrIdFactory,
																			  false);
						UdrTable vTabelaOFProductCategoryValue =  vNeededCategoryCategoyValues.getFieldTableValue("CategoryValues");
						for (int i = 0; i < vTabelaOFProductCategoryValue.getCount(); i++) {
								UdrStruct vStructOfProductCatValue = (UdrStruct)  vTabelaOFProductCategoryValue.getValue(i);
								// The key is element 0 of the two-int value id, the plain
								// CategoryValueId.
								vFietledCategoryValueNotInImportedStruct.put(pUdrIdFactory.getIntTabFromId(vStructOfProductCatValue.getFieldIdentifierValue("CategoryValueId"))[0],pUdrIdFactory.getIntTabFromId(vStructOfProductCatValue.getFieldIdentifierValue("CategoryValueId"))[0]); 
						}

				} catch ( UdrException pE ) { 			
						throw new ESqlDbException( "Błąd w funkcji  pobieranie  watosci categoryWrite sortowanie",
				   			                       pE );
				}
								 
									 
				
				try {
						// Without a CategoryValues field the stored values stay as they are and
						// nothing is deleted, because the delete pass sits inside this block.
						if (pCategory.hasField("CategoryValues")){
						UdrTable vNeededCategoryValue = pCategory.getFieldTableValue("CategoryValues");
							for (int i = 0; i < vNeededCategoryValue.getCount(); i++) {
									UdrStruct vCategoryValue = (UdrStruct) vNeededCategoryValue.getValue(i);
									
									// Each tree entry keeps its row data in a node struct and its
									// children in ChildTab.
									UdrStruct vNode = vCategoryValue.getFieldStructValue("node");
							
									
									
									ArrayList<ISqlDbStatementParam> vParams2 = new ArrayList<ISqlDbStatementParam>();		
									UdrIdentifier vNeedId = null;
									// A node without CategoryValueId is new and inserted as a
									// top-level value; a node with one is updated in place.
									if (!vNode.hasField("CategoryValueId"))
										{
										
											vParams2 = new ArrayList<ISqlDbStatementParam>();		
											vParams2.add(TSqlDbFactory.createParam(1, 
																			  	   vNode.getFieldStringValue("Name")));						
											vParams2.add(TSqlDbFactory.createParam(2, 
																			  	   pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));	 
											
											vParams2.add(TSqlDbFactory.createParam(3, 
																			  	   vNode.getFieldIntegerValue("NodeType")));	
											
											vParams2.add(TSqlDbFactory.createParam(4, 
																			  	   vNode.getFieldIntegerValue("NodeValue")));
											vParams2.add(TSqlDbFactory.createParam(5, 
																			  	   vNode.getFieldIntegerValue("Position")));
											int newValue = TSqlDbFactory.write(pDBResource,
																			   insertCategoryValueQuery(),							 					
																			   vParams2,
																			   error_message,
																			   false);
											// The new id is built from the two ints (new value
											// key, category key), the same form the converter
											// produces, so storeCategoryValueTable can take
											// element 0 as the parent key.
											vNeedId = pUdrIdFactory.createFromIntTab(new  int []{newValue,pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))});																			 								
											
										}else{
										
										// Removing the id from the map marks it as still wanted
										// and keeps it out of the delete pass below.
										vFietledCategoryValueNotInImportedStruct.remove( 	pUdrIdFactory.getIntTabFromId(vNode.getFieldIdentifierValue("CategoryValueId"))[0]);
										vParams2.add( TSqlDbFactory.createParam( 1, 
												  								 vNode.getFieldStringValue("Name")));
										// A null parent keeps every entry of the outer table at
										// the top level, even one that was a child before.
										vParams2.add( TSqlDbFactory.createNullParam( 2, 
												  									 ISqlDbStatementBaseParam.ParamType.INTEGER));
										vParams2.add( TSqlDbFactory.createParam( 3, 
												                                 vNode.getFieldIntegerValue("NodeType")));
										vParams2.add( TSqlDbFactory.createParam( 4,     
												                                 vNode.getFieldIntegerValue("NodeValue")));
										vParams2.add( TSqlDbFactory.createParam( 5, 
																				 vNode.getFieldIntegerValue("Position")));							
										
										vParams2.add( TSqlDbFactory.createParam(6, 
												   							    pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));	 
									
										vParams2.add( TSqlDbFactory.createParam( 7, 
												   							    pUdrIdFactory.getIntTabFromId((vNode.getFieldIdentifierValue("CategoryValueId")))[0]));
										TSqlDbFactory.write(pDBResource,													
															updateCategoryValueQueryWithParentCategory ( ),							 					
															vParams2,
															"",
															false);
										vNeedId = vNode.getFieldIdentifierValue("CategoryValueId");	
										
										}
										
										 // Children are written after their parent so vNeedId is
										 // known; the same map goes down so nested ids are spared
										 // from deletion too.
										 storeCategoryValueTable(vNeedId,
																 vCategoryValue.getFieldTableValue("ChildTab"), 
																 pCategory,
																 pDBResource,
																 error_message,
														         pWriteMode, 
														         identityInsert, 
														         pUdrIdFactory,
																 false,
																 vFietledCategoryValueNotInImportedStruct);		
										 	
									}									
							
				
								try {
										TBaseUdrTable vFlatTable =new TBaseUdrTable(  UdrStruct.FieldType.STRUCT);
										treeValueTableAsTable(vFlatTable,   vNeededCategoryValue);

										TBasicUdrStruct vMailCategoryValuesToDelete = new TBasicUdrStruct();
										vMailCategoryValuesToDelete.addTableValue("CategoryValues", vFlatTable);
										// Each remaining key is a stored value the incoming tree
										// no longer contains. For example stored ids 5, 6 and 7
										// with only 5 and 7 in the tree leave 6, whose product
										// links and row are deleted.
										Iterator<Integer> vFieldsOfProdCatValues  = vFietledCategoryValueNotInImportedStruct.keySet().iterator();
										while (vFieldsOfProdCatValues.hasNext()) {										 
											ArrayList<ISqlDbStatementParam> vParamsLink = new ArrayList<ISqlDbStatementParam>();
											ArrayList<ISqlDbStatementParam> vParamsCatValue = new ArrayList<ISqlDbStatementParam>();

											
											int prductCatValueNewValink = vFieldsOfProdCatValues.next().intValue();
											vParamsLink.add( TSqlDbFactory.createParam( 1, 
																				   	    prductCatValueNewValink));
											vParamsCatValue.add(TSqlDbFactory.createParam( 1, 
											 	  				                           prductCatValueNewValink));
											// Links go first, then the value row, in the same
											// order as categoryDeleteById.
											TSqlDbFactory.write(pDBResource,													
																deleteProductCategoryValueQuery(),							 					
																vParamsLink,
																"",
																false);
											
											TSqlDbFactory.write(pDBResource,													
																deleteCategoryValueByCategoryValueIdQuery(),							 					
																vParamsCatValue,
																"",
																false);
											
										}
									
								}catch (UdrException pE) {		
									throw new ESqlDbException( "Błąd w funkcji categoryWrite",
								                               pE );
								}
						}
					
				}catch (UdrException pE) {		
					throw new ESqlDbException( "Błąd w funkcji categoryWrite",
					                               pE );
				}
		
								
			}
			
			
			// SYNCHRONIZATION upserts a flat list: entries whose node has a null CategoryValueId
			// are inserted with a null parent, the rest updated by id. Name, NodeType, NodeValue
			// and Position come from the table entry itself, while the id is read from its node
			// struct.
			if (pWriteMode == TDbLib.WriteMode.SYNCHRONIZATION &&
					pCategory.hasField("CategoryValues"))
			{
				if (pCategory.hasField("CategoryValues"))
				{
					try {
							UdrTable vNeededCategoryValue = pCategory.getFieldTableValue("CategoryValues");
							for (int i = 0; i < vNeededCategoryValue.getCount(); i++) {
								UdrStruct vCategoryValue = (UdrStruct) vNeededCategoryValue.getValue(i);
								UdrStruct vNode = vCategoryValue.getFieldStructValue("node");
								ArrayList<ISqlDbStatementParam> vParams2 = new ArrayList<ISqlDbStatementParam>();		
								UdrIdentifier vCategoryValueId = vNode.getFieldIdentifierValue("CategoryValueId");
								if (vCategoryValueId.isNull())
								{
									vParams2.add(TSqlDbFactory.createParam( 1,
																			vCategoryValue.getFieldStringValue("Name")));									
									vParams2.add(TSqlDbFactory.createParam( 2, 
													                   	    pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));						
									vParams2.add(TSqlDbFactory.createNullParam( 3, 
													                        ISqlDbStatementBaseParam.ParamType.INTEGER));							
									vParams2.add(TSqlDbFactory.createParam( 4, 
																			vCategoryValue.getFieldIntegerValue("NodeType")));								
									vParams2.add(TSqlDbFactory.createParam( 5,  
																		    vCategoryValue.getFieldIntegerValue("NodeValue")));
									vParams2.add(TSqlDbFactory.createParam( 6,  
																		    vCategoryValue.getFieldIntegerValue("Position")));
								
									// Parameters follow insertCategoryValueQueryWithParentCategory
									// with parameter 3, the parent, bound as null.
									int newCategoryValueId =TSqlDbFactory.write(pDBResource,										     
										                                        insertCategoryValueQueryWithParentCategory(),							 					
																				vParams2,
																				error_message,
																				false);
									
									 pUdrIdFactory.createFromInt( newCategoryValueId);
								}	
								else
								{
									vParams2.add(TSqlDbFactory.createParam( 1, 
																			vCategoryValue.getFieldStringValue("Name")));
								
									vParams2.add(TSqlDbFactory.createParam( 2, 
																			vCategoryValue.getFieldIntegerValue("NodeType")));
									vParams2.add(TSqlDbFactory.createParam( 3, 
																			vCategoryValue.getFieldIntegerValue("NodeValue")));
									vParams2.add(TSqlDbFactory.createParam( 4, 
																			vCategoryValue.getFieldIntegerValue("Position")));
									vParams2.add(TSqlDbFactory.createParam( 5, 
													        		      pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
									vParams2.add(TSqlDbFactory.createParam( 6,  
																		    pUdrIdFactory.getIntTabFromId(vNode.getFieldIdentifierValue("CategoryValueId"))[0]));
				
									// The update leaves ParentCategoryValueId unchanged and
									// matches only a value that belongs to this CategoryId.
									TSqlDbFactory.write(pDBResource,											 
														updateCategoryValueQuery(),							 					
														vParams2,
														"",
														false);
								}						 									
							}						
						
					}catch (UdrException pE) {		
							throw new ESqlDbException( " WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]",pE);
					}
				}
			}				
										
			// SYNCHRONIZATION_WITH_CHECK reads the value id straight from each table entry. An
			// entry with an id is probed with getIsCategoryValue and then updated, or inserted
			// under that id if the probe fails; an entry without an id is inserted with a new key.
			if (pWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK)
			{
				
				if (pCategory.hasField("CategoryValues"))
				{
					try {
						UdrTable vNeededCategoryValue = pCategory.getFieldTableValue("CategoryValues");
						for (int i = 0; i < vNeededCategoryValue.getCount(); i++) {
							UdrStruct vCategoryValue = (UdrStruct) vNeededCategoryValue.getValue(i);
							ArrayList<ISqlDbStatementParam> vParams2 = new ArrayList<ISqlDbStatementParam>();		
							
							// These five parameters fit insertCategoryValueQuery and are used only
							// for entries without an id; the other branches rebuild the list.
							vParams2.add(TSqlDbFactory.createParam( 1, 
																	vCategoryValue.getFieldStringValue("Name")));
							
							vParams2.add(TSqlDbFactory.createParam( 2, 
											                   	    pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
							
							vParams2.add(TSqlDbFactory.createParam( 3, 
											                        vCategoryValue.getFieldIntegerValue("NodeType")));							
							vParams2.add(TSqlDbFactory.createParam( 4,  
																	vCategoryValue.getFieldIntegerValue("NodeValue")));
							vParams2.add(TSqlDbFactory.createParam( 5,  
											                        vCategoryValue.getFieldIntegerValue("Position")));
											
							if (!vCategoryValue.getFieldIdentifierValue("CategoryValueId").isNull())					
							{				
								
								
								boolean existsCategoryValueId = true;
								try{
									ArrayList<ISqlDbStatementParam> vSelectParams = new ArrayList<ISqlDbStatementParam>();
									vSelectParams.add(TSqlDbFactory.createParam( 1,
						           			                                    pUdrIdFactory.getIntTabFromId(vCategoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));
								
									// Only success matters: the empty converter discards the row,
									// and any ESqlDbException counts as absent.
									TSqlDbFactory.readStructWithRowConv( pDBResource,					
										                                 getIsCategoryValue(),
										                                 vSelectParams,											                                 
							                                        	 TSqlDbFactory.createEmptyUdrRowConverter(),
																		 "",
																		 false);	
				
								}catch (ESqlDbException pE) {
									existsCategoryValueId= false;
								}						
								// gdy istnieje
								if (existsCategoryValueId)
								{	
									// Rebuilt in the order updateCategoryValueQuery expects.
									vParams2 = new ArrayList<ISqlDbStatementParam>();
									vParams2.add(TSqlDbFactory.createParam( 1, vCategoryValue.getFieldStringValue("Name")));
									vParams2.add(TSqlDbFactory.createParam( 2, vCategoryValue.getFieldIntegerValue("NodeType")));
									vParams2.add(TSqlDbFactory.createParam( 3, vCategoryValue.getFieldIntegerValue("NodeValue")));
									vParams2.add(TSqlDbFactory.createParam( 4, vCategoryValue.getFieldIntegerValue("Position")));
									vParams2.add(TSqlDbFactory.createParam( 5, pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
									vParams2.add(TSqlDbFactory.createParam( 6, pUdrIdFactory.getIntTabFromId(vCategoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));
									TSqlDbFactory.write(pDBResource,												
											        	updateCategoryValueQuery(),							 					
														vParams2,
														error_message,
														false);
								}else//gdy nieistnieje
								{
									// Rebuilt for insertCategoryValueWithIdQuery: the explicit id
									// is parameter 4, after a null parent.
									vParams2 = new ArrayList<ISqlDbStatementParam>();
									vParams2.add(TSqlDbFactory.createParam( 1, vCategoryValue.getFieldStringValue("Name")));
									vParams2.add(TSqlDbFactory.createParam( 2, pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
									vParams2.add(TSqlDbFactory.createNullParam( 3, ISqlDbStatementBaseParam.ParamType.INTEGER));
									vParams2.add(TSqlDbFactory.createParam( 4, pUdrIdFactory.getIntTabFromId(vCategoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));
									vParams2.add(TSqlDbFactory.createParam( 5, vCategoryValue.getFieldIntegerValue("NodeType")));
									vParams2.add(TSqlDbFactory.createParam( 6, vCategoryValue.getFieldIntegerValue("NodeValue")));
									vParams2.add(TSqlDbFactory.createParam( 7, vCategoryValue.getFieldIntegerValue("Position")));
									TSqlDbFactory.write( pDBResource,										     
											                                 insertCategoryValueWithIdQuery(),							 					
							                 								 vParams2,
							                      							 error_message,
							                      							 false);
								}
				
						}else{
									// No id: the five parameters built at the top of the loop give
									// the value a fresh database key.
									TSqlDbFactory.write(pDBResource,										     
											    		insertCategoryValueQuery(),							 					
															vParams2,
															error_message,
															false);
						}									
					}						
									
				}catch (UdrException pE) {		
					throw new ESqlDbException( " WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]",	
												pE);
				}
				}
			
				try{
					// pCategory is replaced by the stored state, including the values just
					// written.
					pCategory = categoryReadById(pCategory.getFieldIdentifierValue("CategoryId"),
												 pDBResource,												
												 pUdrIdFactory,
												 false);
					
				}catch (UdrException pE) {		
					throw new ESqlDbException( " Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]",	
												pE);
				}
				
			}
	
			// Commits only after every branch succeeded; a failed commit is printed by
			// locCommitTransaction and the method still returns normally.
			locCommitTransaction(pDBResource);
		}catch (EDbNoneTransactionException pE) {
			// EDbNoneTransactionException and ESqlDbException both roll back everything done since
			// locStartTransaction and surface as EDbControllerException.
			locRollbackTransaction(pDBResource);
			throw new EDbControllerException( "Błąd w funkcji categoryWrite",
										      pE);
		} catch (ESqlDbException pE) {
			locRollbackTransaction(pDBResource);
			pE.printStackTrace();
			throw new EDbControllerException( "Błąd w funkcji categoryWrite",
										      pE);
		
		} finally {
			try
			{
				// Runs after commit, rollback or the early REGENERATEDATABASE return and replaces
				// pCategory with the stored row; a UdrException while reading the id is ignored,
				// leaving pCategory as it was. A value already fixed by the early return statement
				// is not changed by this assignment.
				pCategory = categoryReadById(pCategory.getFieldIdentifierValue("CategoryId"),
											 pDBResource,
						 					 pUdrIdFactory,
											 false);
			} catch (UdrException pE) {
			}
			
			if (pReleaseResource) pDBResource.release();
		}
		
		return pCategory;
		
	}

	
	
		/**
		 * Follows the NORMAL path of categoryWrite, but writes the caller's pLastUpdate as
		 * LastUpdate, and as Creation too on insert, instead of the database clock. The value tree
		 * is always synchronised: children are written in NORMAL mode and stored values absent
		 * from the tree are deleted.
		 */
		public static UdrStruct categoryWriteWithLastUpdate(UdrStruct pCategory,
				IDateTime pLastUpdate,
				ISqlDbResource pDBResource,
				String error_message,				
				boolean identityInsert,
				IUdrIdFactory pUdrIdFactory,
				boolean pReleaseResource) throws EDbControllerException, EDbNoneTransactionException {
			try{
				locStartTransaction(pDBResource);				
				ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();				
				try {
					UdrIdentifier vCategoryId = pCategory.getFieldIdentifierValue("CategoryId");
					int newCategoryId = -1;
					// Insert binds Name, then pLastUpdate twice, for Creation and LastUpdate.
					if (vCategoryId.isNull())
					{
						vParams.add(TSqlDbFactory.createParam( 1, 
										  					    pCategory.getFieldStringValue( "Name" )));
						vParams.add(TSqlDbFactory.createParam( 2, 
		  														pLastUpdate));
						vParams.add(TSqlDbFactory.createParam( 3, 
									                    		 pLastUpdate));
						newCategoryId = TSqlDbFactory.write(pDBResource, 
												insertCategoryWithLastUpdateQuery(),
												vParams,
												error_message,
												false);
						TBasicUdrStruct vTabId = new TBasicUdrStruct();
						vTabId.addIdentifierValue("CategoryId", pUdrIdFactory.createFromInt(newCategoryId));			
						pCategory = UdrFactory.combineUdrStruct(pCategory, vTabId);
						
					}else{
						// Update binds Name, pLastUpdate and CategoryId; Creation is left
						// unchanged.
						vParams.add(TSqlDbFactory.createParam( 1, 
	      														pCategory.getFieldStringValue( "Name" )));
						vParams.add(TSqlDbFactory.createParam( 2, 
															   pLastUpdate));
						vParams.add(TSqlDbFactory.createParam( 3,
								  pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));
				
	
						TSqlDbFactory.write(pDBResource, 
											updateCategoryWithLastUpdateQuery(),
											vParams,
											"",
											false);									
					}			
				}catch (UdrException pE) {		
					throw new ESqlDbException( "Błąd w funkcji categoryWrite",pE );
				}
										
				
		/* Sortowanie w kategori (pozycja) tryb normalny*/									
										
					 		
						Map<Integer,Integer> vFietledCategoryValueNotInImportedStruct = new HashMap<Integer,Integer>();
						
						try {
							// Stored value ids are collected after the category write, so a newly
							// inserted category yields an empty map and nothing to delete.
							UdrStruct vNeededCategoryCategoyValues = categoryReadById(pCategory.getFieldIdentifierValue("CategoryId"),
																					  pDBResource,																 
																					  pUdrIdFactory,
																					  false);
								UdrTable vTabelaOFProductCategoryValue =  vNeededCategoryCategoyValues.getFieldTableValue("CategoryValues");
								for (int i = 0; i < vTabelaOFProductCategoryValue.getCount(); i++) {
										UdrStruct vStructOfProductCatValue = (UdrStruct)  vTabelaOFProductCategoryValue.getValue(i);
										vFietledCategoryValueNotInImportedStruct.put(pUdrIdFactory.getIntTabFromId(vStructOfProductCatValue.getFieldIdentifierValue("CategoryValueId"))[0],pUdrIdFactory.getIntTabFromId(vStructOfProductCatValue.getFieldIdentifierValue("CategoryValueId"))[0]); 
								}
		
						} catch ( UdrException pE ) { 			
								throw new ESqlDbException( "Błąd w funkcji  pobieranie  watosci categoryWrite sortowanie",
						   			                       pE );
						}
										 
					
						
						try {
								if (pCategory.hasField("CategoryValues")){
								UdrTable vNeededCategoryValue = pCategory.getFieldTableValue("CategoryValues");
									for (int i = 0; i < vNeededCategoryValue.getCount(); i++) {
											UdrStruct vCategoryValue = (UdrStruct) vNeededCategoryValue.getValue(i);
											
											UdrStruct vNode = vCategoryValue.getFieldStructValue("node");
									
											
											
											ArrayList<ISqlDbStatementParam> vParams2 = new ArrayList<ISqlDbStatementParam>();		
											UdrIdentifier vNeedId = null;
											// Same rule as in categoryWrite: no id means a new
											// top-level insert, an id means an update with a null
											// parent.
											if (!vNode.hasField("CategoryValueId"))
												{
												
													vParams2 = new ArrayList<ISqlDbStatementParam>();		
													vParams2.add(TSqlDbFactory.createParam(1, 
																					  	   vNode.getFieldStringValue("Name")));						
													vParams2.add(TSqlDbFactory.createParam(2, 
																					  	   pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));	 
													
													vParams2.add(TSqlDbFactory.createParam(3, 
																					  	   vNode.getFieldIntegerValue("NodeType")));	
													
													vParams2.add(TSqlDbFactory.createParam(4, 
																					  	   vNode.getFieldIntegerValue("NodeValue")));
													vParams2.add(TSqlDbFactory.createParam(5, 
																					  	   vNode.getFieldIntegerValue("Position")));
													int newValue = TSqlDbFactory.write(pDBResource,
																					   insertCategoryValueQuery(),							 					
																					   vParams2,
																					   error_message,
																					   false);
													vNeedId = pUdrIdFactory.createFromIntTab(new  int []{newValue,pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))});																			 								
													
												}else{
												
												vFietledCategoryValueNotInImportedStruct.remove( 	pUdrIdFactory.getIntTabFromId(vNode.getFieldIdentifierValue("CategoryValueId"))[0]);
												vParams2.add( TSqlDbFactory.createParam( 1, 
														  								 vNode.getFieldStringValue("Name")));
												vParams2.add( TSqlDbFactory.createNullParam( 2, 
														  									 ISqlDbStatementBaseParam.ParamType.INTEGER));
												vParams2.add( TSqlDbFactory.createParam( 3, 
														                                 vNode.getFieldIntegerValue("NodeType")));
												vParams2.add( TSqlDbFactory.createParam( 4,     
														                                 vNode.getFieldIntegerValue("NodeValue")));
												vParams2.add( TSqlDbFactory.createParam( 5, 
																						 vNode.getFieldIntegerValue("Position")));							
												
												vParams2.add( TSqlDbFactory.createParam(6, 
														   							    pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));	 
											
												vParams2.add( TSqlDbFactory.createParam( 7, 
														   							    pUdrIdFactory.getIntTabFromId((vNode.getFieldIdentifierValue("CategoryValueId")))[0]));
												TSqlDbFactory.write(pDBResource,													
																	updateCategoryValueQueryWithParentCategory ( ),							 					
																	vParams2,
																	"",
																	false);
												vNeedId = vNode.getFieldIdentifierValue("CategoryValueId");	
												
												}
												
												 // Children are stored in NORMAL mode; the resource
												 // stays open until the outer commit.
												 storeCategoryValueTable(vNeedId,
																		 vCategoryValue.getFieldTableValue("ChildTab"), 
																		 pCategory,
																		 pDBResource,
																		 error_message,
																         TDbLib.WriteMode.NORMAL, 
																         identityInsert, 
																         pUdrIdFactory,
																		 false,
																		 vFietledCategoryValueNotInImportedStruct);		
												 	
											}									
									
						
										try {
												TBaseUdrTable vFlatTable =new TBaseUdrTable(  UdrStruct.FieldType.STRUCT);
												treeValueTableAsTable(vFlatTable,   vNeededCategoryValue);
		
												TBasicUdrStruct vMailCategoryValuesToDelete = new TBasicUdrStruct();
												vMailCategoryValuesToDelete.addTableValue("CategoryValues", vFlatTable);
												// Stored ids not removed while walking the tree are
												// deleted together with their product links.
												Iterator<Integer> vFieldsOfProdCatValues  = vFietledCategoryValueNotInImportedStruct.keySet().iterator();
												while (vFieldsOfProdCatValues.hasNext()) {										 
													ArrayList<ISqlDbStatementParam> vParamsLink = new ArrayList<ISqlDbStatementParam>();
													ArrayList<ISqlDbStatementParam> vParamsCatValue = new ArrayList<ISqlDbStatementParam>();
		
													
													int prductCatValueNewValink = vFieldsOfProdCatValues.next().intValue();
													vParamsLink.add( TSqlDbFactory.createParam( 1, 
																						   	    prductCatValueNewValink));
													vParamsCatValue.add(TSqlDbFactory.createParam( 1, 
													 	  				                           prductCatValueNewValink));
													TSqlDbFactory.write(pDBResource,													
																		deleteProductCategoryValueQuery(),							 					
																		vParamsLink,
																		"",
																		false);
													
													TSqlDbFactory.write(pDBResource,													
																		deleteCategoryValueByCategoryValueIdQuery(),							 					
																		vParamsCatValue,
																		"",
																		false);
													
												}
											
										}catch (UdrException pE) {		
											throw new ESqlDbException( "Błąd w funkcji categoryWrite",
										                               pE );
										}
								}
							
						}catch (UdrException pE) {		
							throw new ESqlDbException( "Błąd w funkcji categoryWrite",
							                               pE );
						}
				
										
											
			
		
			// Commit, rollback and the final re-read in finally work as in categoryWrite.
			locCommitTransaction(pDBResource);
		}catch (EDbNoneTransactionException pE) {
			locRollbackTransaction(pDBResource);
			throw new EDbControllerException( "Błąd w funkcji categoryWrite",
										      pE);
		} catch (ESqlDbException pE) {
			locRollbackTransaction(pDBResource);
			pE.printStackTrace();
			throw new EDbControllerException( "Błąd w funkcji categoryWrite",
										      pE);
		
		} finally {
			try
			{
				pCategory = categoryReadById(pCategory.getFieldIdentifierValue("CategoryId"),
											 pDBResource,
						 					 pUdrIdFactory,
											 false);
			} catch (UdrException pE) {
			}
			
			if (pReleaseResource) pDBResource.release();
		}
		
		return pCategory;
		
	}

	
	
	/**
	 * Flattens a value tree depth first: each entry's Node struct is added before its ChildTab
	 * entries. For a root A with children B and C, where B has child D, the order is A, B, D, C.
	 */
	protected static void treeValueTableAsTable(TBaseUdrTable pTable, UdrTable pTree) throws UdrException {
		for (int i=0; i<pTree.getCount(); i++) {
			UdrStruct vTreeValue = (UdrStruct) pTree.getValue(i);
			pTable.addElement(vTreeValue.getFieldStructValue("Node"));
			treeValueTableAsTable(pTable, vTreeValue.getFieldTableValue("ChildTab"));
		}
	}

	
	/**
	 * Writes one level of a value tree under the parent pTable and recurses into each entry's
	 * ChildTab, so every descendant is stored with the id of the row just written as its parent.
	 * It shares the caller's resource and transaction, and removes each existing id it meets from
	 * pFieledValue so the caller's delete pass spares it. pWriteMode and identityInsert are only
	 * handed on to the recursive calls.
	 */
	protected static void storeCategoryValueTable(UdrIdentifier pTable,
												  UdrTable pTree,
												  UdrStruct pCategory,
												  ISqlDbResource pDBResource,
												  String error_message,
												  TDbLib.WriteMode pWriteMode,
												  boolean identityInsert,
												  IUdrIdFactory pUdrIdFactory,
												  boolean pReleaseResource,
												  Map<Integer,Integer> pFieledValue) 
												  throws EDbControllerException{
		
		try {
			// An empty pTree writes nothing and returns, which ends the recursion at leaf entries.
			for (int i = 0; i < pTree.getCount(); i++) {
				UdrStruct vCategoryValue = (UdrStruct) pTree.getValue(i);
				UdrStruct vNode = vCategoryValue.getFieldStructValue("node");
					
				ArrayList<ISqlDbStatementParam> vParams2 = new ArrayList<ISqlDbStatementParam>();		
				UdrIdentifier vNeedId = null;
				// A node without CategoryValueId is a new child, inserted under pTable.
				if (!vNode.hasField("CategoryValueId"))
					{
										
											
						vParams2.add(TSqlDbFactory.createParam( 1,  
																vNode.getFieldStringValue("Name")));						
						vParams2.add(TSqlDbFactory.createParam( 2,  
										  				        pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));	 						
						// Element 0 of the parent identifier is its own value key, whether it came
						// from the converter or from createFromIntTab in a caller.
						vParams2.add(TSqlDbFactory.createParam( 3,  
										  		                pUdrIdFactory.getIntTabFromId(pTable)[0]));	 						
						vParams2.add(TSqlDbFactory.createParam( 4,
										  	   					vNode.getFieldIntegerValue("NodeType")));						
						vParams2.add(TSqlDbFactory.createParam( 5, 
										  	   					vNode.getFieldIntegerValue("NodeValue")));
						vParams2.add(TSqlDbFactory.createParam( 6,
										  	   					vNode.getFieldIntegerValue("Position")));
						
						int newValue = TSqlDbFactory.write(pDBResource,
														   insertCategoryValueQueryWithParentCategory(),							 					
														   vParams2,
														   error_message,
														   false);
						// Same two-int form the callers build, so the recursive call can take
						// element 0 as this row's key.
						vNeedId = pUdrIdFactory.createFromIntTab(new  int []{newValue,pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))});																			 								
														
					}else{
							// Existing child: marked as kept, then updated with its parent set to
							// pTable, so a value moved under another parent in the tree moves in
							// the database too.
							pFieledValue.remove( 	pUdrIdFactory.getIntTabFromId(vNode.getFieldIdentifierValue("CategoryValueId"))[0]);
							vParams2.add( TSqlDbFactory.createParam( 1, 
								  								      vNode.getFieldStringValue("Name")));
							vParams2.add( TSqlDbFactory.createParam( 2,    
								  									 pUdrIdFactory.getIntTabFromId(pTable)[0]));
							vParams2.add( TSqlDbFactory.createParam( 3, 
								                                     vNode.getFieldIntegerValue("NodeType")));
							vParams2.add( TSqlDbFactory.createParam( 4,     
								                                     vNode.getFieldIntegerValue("NodeValue")));
							vParams2.add( TSqlDbFactory.createParam( 5, 
													 				 vNode.getFieldIntegerValue("Position")));							
								
							vParams2.add( TSqlDbFactory.createParam(6, 
										   							    pUdrIdFactory.getIntFromId(pCategory.getFieldIdentifierValue("CategoryId"))));	 
									
							vParams2.add( TSqlDbFactory.createParam( 7, 
								 										 pUdrIdFactory.getIntTabFromId((vNode.getFieldIdentifierValue("CategoryValueId")))[0]));
							TSqlDbFactory.write(pDBResource,													
											  	updateCategoryValueQueryWithParentCategory ( ),							 					
												vParams2,
												 "",
												false);
								vNeedId = vNode.getFieldIdentifierValue("CategoryValueId");	
										
						}
										
						// вызываем рекурсию в рекурсии так как есть CategoryValue
						storeCategoryValueTable(vNeedId,
												vCategoryValue.getFieldTableValue("ChildTab"), 
												pCategory,
												pDBResource,
												error_message,
								      			pWriteMode, 
								      			identityInsert, 
								      			pUdrIdFactory,
												false,
												pFieledValue);		
										 	
					}								
				


			 		
			} catch ( UdrException pE ) { 	
				// Both failure kinds are printed and rethrown as EDbControllerException.
				pE.printStackTrace();
				throw new EDbControllerException( "Błąd w funkcji categoryWrite",pE );
			}catch (ESqlDbException pE) {
				pE.printStackTrace();
				throw new EDbControllerException( "Błąd w funkcji categoryWrite",pE );
			}finally {
				// Every caller passes false, keeping the resource open for the rest of its
				// transaction.
				if (pReleaseResource) pDBResource.release();
			}
		
	}	
	
	
	
	/**
	 * Streams categories whose LastUpdate is at or after pLastUpdate, oldest change first, one
	 * struct per category. The resource is released in finally whether or not the read succeeded,
	 * and a failed read is rethrown rather than returning null.
	 */
	public static UdrClosableIterator categoryReadListForBufferSinceLastUpdate(
			ISqlDbResource pSqlDbResource,
			boolean categoryexport,
			IDateTime pLastUpdate,
			IUdrIdFactory pUdrIdFactory) throws EDbControllerException 
			{
		UdrClosableIterator result = null;
		try {
			result = TSqlDbFactory.readIteratorWithVertConv(pSqlDbResource, 
														    getSelectForReadingCategorySinceLastUpdate(),
														    getSelectSinceLastUpdateParam(pLastUpdate),
														    new TCategoryVerticalConverter(pUdrIdFactory), 
														    true);
		} catch (ESqlDbException pE) {

			throw new EDbControllerException(pE.getMessage(), pE);
		} finally { 
			
				pSqlDbResource.release();
		}
		return result;
	}
	
	/**
	 * Orders by LastUpdate, then CategoryId; since LastUpdate is a Category column, all rows of
	 * one category share both keys and stay adjacent, as isNewRow requires.
	 */
	private static String getSelectForReadingCategorySinceLastUpdate(){
		String query = readAllforverticalLastUpdateQuery();	
	
			query += " WHERE Category.LASTUPDATE>=? ";		
		
	
	  query += " ORDER BY Category.LASTUPDATE, Category.CategoryId ";
		return query;
	}
	
	/**
	 * One parameter: the lower bound on LastUpdate, inclusive because the query uses >=.
	 */
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime pLastUpdate) {
		ArrayList<ISqlDbStatementParam> result = new ArrayList<ISqlDbStatementParam>();
		result.add(TSqlDbFactory.createParam(1, pLastUpdate));
	  
	  
		return result;
	}

	 /**
	  * Uses the same inclusive bound as getSelectForReadingCategorySinceLastUpdate, so the count
	  * equals the number of structs that iterator yields.
	  */
	 private static String getCountSelectSindLastUpdate(){
		 return "Select Count(*) as Ile From Category Where LastUpdate>=?";
	 }
	 /**
	  * Returns the number of categories changed at or after pLastUpdate. The error message carries
	  * the resource description taken before the read, and the resource is released in finally.
	  */
	 static int categoryCountSinceLastUpdate(ISqlDbResource pSqlDbResource, IDateTime pLastUpdate) throws EDbControllerException{
			
			String vErrorPrefix = pSqlDbResource.getDbControllerDescription();
			try{
				
			    // The row converter maps column Ile to the integer field Count read back on the
			    // next line.
			    UdrStruct vCount = TSqlDbFactory.readStructWithRowConv(pSqlDbResource,
			    													   getCountSelectSindLastUpdate(),
			    													   TSqlDbFactory.createOneDateTimeParamList(pLastUpdate),
																   	   TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
																   	   "",
																   	   true);
				
				return vCount.getFieldIntegerValue("Count");
			}catch (UdrException pE) {	
				throw new EDbControllerException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"+vErrorPrefix+"Wystąpił błąd przy odczycie ilości kategorii w bazie");
			}catch (ESqlDbException pE) {	
				throw new EDbControllerException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"+vErrorPrefix+"Wystąpił błąd przy odczycie ilości kategorii w bazie");
		 } finally { 
				pSqlDbResource.release();
			}
		}

	 /**
	  * Parameters: 1 Name, 2 ExternalId; LastUpdate is set by the database clock.
	  */
	 private static  String updateCategoryExtQuery() {
		return "UPDATE Category SET "
		+ " Name=?"
		+ ",LastUpdate=getdate()"
		+ " WHERE ExternalId=?";
	 }	 
	 
	 /**
	  * Parameters: 1 Name, 2 ExternalId; both dates come from the database.
	  */
	 private static String insertCategoryWithExtIdQuery(){
			return "INSERT INTO "
				+ "Category(Name,ExternalId,Creation,LastUpdate) "
				+ "VALUES(?,?,getdate(),getdate())";
		}
	 
	 /**
	  * Parameters: 1 CategoryId, 2 Name, 3 ExternalId, the order dataExchangeCategoryValueAdd
	  * binds for both insert and update.
	  */
	 private static String insertCategoryValueWithExtIdQuery(){
			return "INSERT INTO CategoryValue(CategoryId,Name,ExternalId) "
					+ "VALUES(?,?,?)"; 

	}
	 
	 /**
	  * Uses the same parameter order as the insert above, so one list serves both statements.
	  */
	 private static String updateCategoryValueWithExtIdQuery() // przypisuje do kategori
		{
			return "UPDATE  CategoryValue SET CategoryId=?,Name=? where ExternalId=?";
		}

	 
	/**
	 * Existence probe by ExternalId; only the success or failure of the read is used.
	 */
	private static String getIsExtCategory(){
		return "Select 1"
			+ " FROM Category WHERE ExternalId=?";
	}
	/**
	 * Existence probe for a value by ExternalId, used by dataExchangeCategoryValueAdd to choose
	 * insert or update.
	 */
	private static String getIsCategoryValueExt(){
		return "Select 1" 
				+" FROM CategoryValue WHERE ExternalId=?"; 
	}
	
	/**
	 * TAPICategoryValueConverter reads these two columns as positions 0 and 1.
	 */
	private static String selectExternalCategoryValue(){
		return "Select CategoryValueId,ExternalId" 
				+" FROM CategoryValue WHERE ExternalId=?"; 
	}
	
	/**
	 * Marks every CategoryValue row inactive with IsActive=0; there is no WHERE clause and no row
	 * is removed.
	 */
	private static String deleteExtCategoryValueAllQuery(){
		return "UPDATE CategoryValue SET IsActive=0 ";
	}
	/**
	 * Marks every Category row inactive in the same way.
	 */
	private static String deleteExtCategoryAllQuery(){
		return "UPDATE Category SET IsActive=0 ";
	}
	
	/**
	 * Deletes the CategoryValue rows that carry the given ExternalId.
	 */
	private static String deleteCategoryValueByCategoryValueExtIdQuery(){
		return "DELETE FROM  CategoryValue where ExternalId=? ";
	}
	
	/**
	 * Reads a value's internal id and ExternalId by external key through
	 * TAPICategoryValueConverter.
	 */
	static UdrStruct dataExchangeCategoryReadExternalCategoryValue(String  pExternalId,
			   													ISqlDbResource pDBResource,
			   													boolean pReleaseResource) 
														throws EDbControllerException {	
			ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();
			vParams.add(TSqlDbFactory.createParam(1,
										   			pExternalId));
				try {
					// The release flag is passed both to the read and to the finally below.
					return TSqlDbFactory.readStructWithRowConv(pDBResource,
														   	   selectExternalCategoryValue(),
														   	   vParams,
					                                           new TAPICategoryValueConverter(),
														   	   "blad categoryReadByExtId",
														   	   pReleaseResource);
			
				} catch (ESqlDbException pE) { 
					throw new EDbControllerException(pE.getMessage(), pE);
				} finally { 
					if (pReleaseResource) pDBResource.release();
			}
	}

	
	/**
	 * Maps the two columns of selectExternalCategoryValue to a CategoryValueId identifier and an
	 * ExternalId string.
	 */
	private static class TAPICategoryValueConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap pInput) {
			UdrColumnMap vResult = UdrFactory.createColumnMap();
			vResult.put("CategoryValueId",  new TUdrColumnMapItem( 0, UdrStruct.FieldType.IDENTIFIER));
			vResult.put("ExternalId",  new TUdrColumnMapItem( 1, UdrStruct.FieldType.STRING));
			
			return vResult;
		}

		@Override
		public Object[] convertRow(UdrColumnMap pColumnMap, Object[] pValues) throws UdrException {
  			Object[] vResult = new Object[2];
 			// The identifier is built from a single int by the factory from
 			// JCentralDbControllerFactory, unlike the two-int value ids that
 			// TCategoryVerticalConverter makes.
 			vResult[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt((pValues[pColumnMap.get("CategoryValueId").getColumnNumber()])));
 			vResult[1] = (String)pValues[pColumnMap.get("ExternalId").getColumnNumber()];
 			
 			return vResult;
		}
		
	}
	
	/**
	 * Converts the single LastUpdate column of getIsCategory into a DATE field for the timestamp
	 * comparison in categoryWrite.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap pInput) {
			UdrColumnMap vResult = UdrFactory.createColumnMap();
			vResult.put("LastUpdate",  new TUdrColumnMapItem( 0, UdrStruct.FieldType.DATE));
			return vResult;
		}

		@Override
		public Object[] convertRow(UdrColumnMap pColumnMap, Object[] pValues) throws UdrException {
  			Object[] vResult = new Object[1];
 			// The raw value is cast to java.sql.Date, so the column must arrive as that type or a
 			// subclass.
 			vResult[0] = (Date) pValues[pColumnMap.get("LastUpdate").getColumnNumber()];
 			return vResult;
		}
		
	}
	
	
	/**
	 * Folds the rows of the category join into one struct per category. isNewRow starts a new
	 * group when CategoryId changes, and convertRowList turns a group into seven fields in the
	 * order convertColumnMap declares.
	 */
	private static class TCategoryVerticalConverter implements UdrVerticalConverter {
		/**
		 * Builds every identifier this converter produces; set once by the constructor.
		 */
		IUdrIdFactory udrIdFactory;

		TCategoryVerticalConverter(IUdrIdFactory pUdrIdFactory){
			udrIdFactory = pUdrIdFactory;
		}

		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap pInput) {
			UdrRowConverter.UdrColumnMap vResult = UdrFactory.createColumnMap();
			vResult.put("CategoryId",  new TUdrColumnMapItem( 0, UdrStruct.FieldType.IDENTIFIER));
			vResult.put("IsDeleted",  new TUdrColumnMapItem( 1, UdrStruct.FieldType.BOOLEAN));
			vResult.put("IsReadOnly",  new TUdrColumnMapItem( 2, UdrStruct.FieldType.BOOLEAN));
			vResult.put("Name",  new TUdrColumnMapItem( 3, UdrStruct.FieldType.STRING));
			vResult.put("CategoryValues",  new TUdrColumnMapItem( 4, UdrStruct.FieldType.TABLE));
			vResult.put("Creation",  new TUdrColumnMapItem( 5, UdrStruct.FieldType.DATE));
			vResult.put("LastUpdate",  new TUdrColumnMapItem( 6, UdrStruct.FieldType.DATE));
			return vResult;
		}

		
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap pColumnMap, ArrayList<Object[]> pRows) throws UdrException {
			// Category-level columns come from the first row, since every row of a group repeats
			// them.
			Object[] vResult = new Object[7];
			vResult[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((pRows.get(0)[pColumnMap.get("CategoryId").getColumnNumber()])));
			// IsDeleted and IsReadOnly are always false for categories read here.
			vResult[1] = new Boolean(false);
			vResult[2] = new Boolean(false);
   		    vResult[3] = (String) pRows.get(0)[pColumnMap.get("Name").getColumnNumber()];
			TBaseUdrTable vCategoryValues = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);	
			for (int  i = 0;i<pRows.size();i++)
			{
				TBasicUdrStruct vCategoryValue =  new TBasicUdrStruct();
				
				// A null CategoryValueId is the LEFT JOIN row of a category with no values; it
				// adds nothing, so that category gets an empty table.
				if (pRows.get(i)[pColumnMap.get("CategoryValueId").getColumnNumber()] != null){
					// The value id pairs the value key with the category key, in that order;
					// element 0 is therefore the value key that the write and delete methods
					// extract.
					vCategoryValue.addIdentifierValue("CategoryValueId",udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt((pRows.get(i)[pColumnMap.get("CategoryValueId").getColumnNumber()])),UdrFactory.getKeyIdAsInt((pRows.get(i)[pColumnMap.get("CategoryId").getColumnNumber()]))));
					vCategoryValue.addIdentifierValue("CategoryId",		udrIdFactory.createFromInt(Integer.parseInt(pRows.get(i)[pColumnMap.get("CategoryId").getColumnNumber()].toString())) );
					vCategoryValue.addBooleanValue("IsDeleted", 		new Boolean(false));	
					vCategoryValue.addBooleanValue("IsReadOnly", 		new Boolean(false));
					// A null value name becomes an empty string.
					if (pRows.get(i)[pColumnMap.get("CategoryValueName").getColumnNumber()] != null){
						vCategoryValue.addStringValue("Name",pRows.get(i)[pColumnMap.get("CategoryValueName").getColumnNumber()].toString() );	
					}else{
						vCategoryValue.addStringValue("Name","");
					}
			
					vCategoryValue.addBooleanValue("IsDeleted", false);	
					vCategoryValue.addBooleanValue("IsReadOnly", false);				
					// IsChangeAllowed is true and Type is -1 for every value read here.
					vCategoryValue.addBooleanValue("IsChangeAllowed", true);	
					vCategoryValue.addIntegerValue("Type", -1);	
					// The parent id uses the same two-int form, so element 0 is the parent's value
					// key; a null parent leaves the field out.
					if (pRows.get(i)[pColumnMap.get("ParentCategoryValueId").getColumnNumber()] != null){
						vCategoryValue.addIdentifierValue("ParentCategoryValueId",udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt((pRows.get(i)[pColumnMap.get("ParentCategoryValueId").getColumnNumber()])),UdrFactory.getKeyIdAsInt((pRows.get(i)[pColumnMap.get("CategoryId").getColumnNumber()]))));											
					}		
					// NodeType holds the count of product links, arriving as Integer or otherwise
					// as BigDecimal; either way it becomes 1 when nonzero and 0 otherwise, so a
					// count of 3 gives 1.
					if (pRows.get(i)[pColumnMap.get("NodeType").getColumnNumber()] instanceof Integer)
					{
						if (((Integer) pRows.get(i)[pColumnMap.get("NodeType").getColumnNumber()]).intValue()!=0)
							vCategoryValue.addIntegerValue("NodeType", 1);
						else
							vCategoryValue.addIntegerValue("NodeType", 0);
					}else{
						// compareTo ignores scale, so a BigDecimal of 0.00 still counts as zero.
						BigDecimal bd1 = (BigDecimal)pRows.get(i)[pColumnMap.get("NodeType").getColumnNumber()];
						if (bd1.compareTo(new BigDecimal(0.0)) != 0)
							vCategoryValue.addIntegerValue("NodeType", 1);
						else
							vCategoryValue.addIntegerValue("NodeType", 0);
						
					}
					
					
					
					// A null NodeValue becomes 0.
					if (pRows.get(i)[pColumnMap.get("NodeValue").getColumnNumber()] != null){
						vCategoryValue.addIntegerValue("NodeValue", (Integer)pRows.get(i)[pColumnMap.get("NodeValue").getColumnNumber()]);					
					}else{
						vCategoryValue.addIntegerValue("NodeValue",0);	
									
					}
					// A null Position falls back to the row index within the group; for example a
					// value on the third row gets 2.
					if (pRows.get(i)[pColumnMap.get("Position").getColumnNumber()] != null){
						vCategoryValue.addIntegerValue("Position",  (Integer) 	pRows.get(i)[pColumnMap.get("Position").getColumnNumber()]);							
					}else{
						vCategoryValue.addIntegerValue("Position",  i);						
					}
					vCategoryValues.addElement(vCategoryValue);
					}
				}
			vResult[4] = vCategoryValues;
   		    // Both dates come from the first row of the group, like the other category columns.
   		    vResult[5] = (Date) pRows.get(0)[pColumnMap.get("Creation").getColumnNumber()];
   		    vResult[6] = (Date) pRows.get(0)[pColumnMap.get("LastUpdate").getColumnNumber()];
			return vResult;
		}
		
		/**
		 * Compares only with the previous row, so the input must keep a category's rows together;
		 * the multi-category queries order by CategoryId for this.
		 */
		@Override
		public boolean isNewRow(UdrRowConverter.UdrColumnMap pColumnMap, Object[] pValues, Object[] pPrevValues) {
		UdrRowConverter.UdrColumnMapItem vCategoryId = pColumnMap.get("CategoryId");
			if (UdrFactory.getKeyIdAsInt(pValues[vCategoryId.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(pPrevValues[vCategoryId.getColumnNumber()])) return true;
			return false;
		}
	}
	
	/**
	 * Inserts or updates a category keyed by the string CategoryExtId, then adds or updates each
	 * value in CategoryValues by its CategoryValueExtId, all in one transaction. Values go to
	 * dataExchangeCategoryValueAdd with both flags false, so they join this transaction and share
	 * its resource. Stored values absent from the input are left in place.
	 */
	public static void dataExchangeCategoryWrite(UdrStruct pData,
												  ISqlDbResource pDBResource,
												  String error_message,
												  IUdrIdFactory pUdrIdFactory,
												  boolean pReleaseResource) throws EDataExchangeException{
		try {
			locStartTransaction(pDBResource);
			
			ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();			
			
			try {
				
				String vCategoryExtId = pData.getFieldStringValue("CategoryExtId");
				// Probe for the external key; a failed read counts as absent, a successful one as
				// present.
				boolean exists = true;
				//sprawdzenie czy taka kategoria już istnieje
					try{
						ArrayList<ISqlDbStatementParam> vSelectParams = new ArrayList<ISqlDbStatementParam>();
						vSelectParams.add(TSqlDbFactory.createParam( 1, vCategoryExtId ));
									
						TSqlDbFactory.readStructWithRowConv( pDBResource,					
																			getIsExtCategory(),
																			vSelectParams,											                                 
																			TSqlDbFactory.createEmptyUdrRowConverter(),
																			"",
																			false);
					}catch (ESqlDbException pE) {
						exists = false;							
					}	
				
				// New category: both dates come from the database clock.
				if (!exists){ 
					try{
				
						vParams.add(TSqlDbFactory.createParam( 1,  
													    	   pData.getFieldStringValue( "Name" )));
						vParams.add(TSqlDbFactory.createParam( 2,  
														   	   vCategoryExtId));
						TSqlDbFactory.write(pDBResource, 
			  								insertCategoryWithExtIdQuery(),
	            	 						vParams,
											error_message,
											false);
					}catch (UdrException pE) {		
							throw new ESqlDbException( "Dodanie nowej kategorii",pE );	
					}				
	
				}else{
					try{
						// Existing category: Name is updated by external key, so the internal
						// CategoryId is not needed.
						vParams.add(TSqlDbFactory.createParam( 1, 
								 								pData.getFieldStringValue( "Name" )));
						vParams.add(TSqlDbFactory.createParam( 2, 
				 												pData.getFieldStringValue( "CategoryExtId" )));
						
						TSqlDbFactory.write(pDBResource, 
											updateCategoryExtQuery(),
	               		  					vParams,
											"",
											false);	
					}catch (UdrException pE) {		
							throw new ESqlDbException( "Update kategorii",pE );	
					}	  
				}
			if (pData.hasField("CategoryValues")){
				UdrTable vNeededCategoryValue = pData.getFieldTableValue("CategoryValues");
				
				for (int i = 0; i < vNeededCategoryValue.getCount(); i++) {
					UdrStruct vCategoryValue = (UdrStruct) vNeededCategoryValue.getValue(i);
					// Each entry is repacked with the category's external key, so
					// dataExchangeCategoryValueAdd can find the category just written in this
					// transaction.
					TBasicUdrStruct vParamsEx = new  TBasicUdrStruct();;
					
					vParamsEx.addStringValue("CategoryValueExtId", 		vCategoryValue.getFieldStringValue("CategoryValueExtId"));		
					vParamsEx.addStringValue("CategoryExtId", 		    vCategoryExtId);
					vParamsEx.addBooleanValue("IsDeleted", 				new Boolean( false));	
					vParamsEx.addBooleanValue("IsReadOnly", 			new Boolean( false));
					vParamsEx.addStringValue("Name", 					vCategoryValue.getFieldStringValue("Name"));		
								
					dataExchangeCategoryValueAdd(vParamsEx,
							                     pDBResource,
		        		  					     pUdrIdFactory, 
		        		  					     false,
		        		  					     false);	
					}	
				}				
			}catch (UdrException pE) {		
				throw new ESqlDbException( "Błąd w funkcji categoryWrite " +
											"- brak pola ",
											pE);
			}						
			locCommitTransaction(pDBResource);
		}catch (EDbNoneTransactionException pE) {
			locRollbackTransaction(pDBResource);	
			throw new EDataExchangeException( "Błąd przy dodawaniu/modyfikacji kategorii",
					   					pE);
		} catch (ESqlDbException pE) {
			locRollbackTransaction(pDBResource);
			throw new EDataExchangeException( "Błąd przy dodawaniu/modyfikacji kategorii",
											pE);
		} finally {
			if (pReleaseResource) pDBResource.release();
		}	
	}
	
	/**
	 * Deletes the category with the given external key, together with its values and product
	 * links. A failed lookup is treated as not found: nothing is deleted and the transaction still
	 * commits. The delete runs through categoryDeleteById with release false on the same resource.
	 */
	public static void dataExchangeCategoryDeleteById(String pCategoryExtId,
												      ISqlDbResource pDBResource,     
														  IUdrIdFactory pUdrIdFactory,
														  boolean pReleaseResource)
					   									throws EDataExchangeException{		
		try {
			 locStartTransaction(pDBResource);
			 
			 UdrStruct vStruct = null;
			 try{
				 // release false keeps the resource for categoryDeleteById below.
				 vStruct = categoryReadByExtId(pCategoryExtId,
						   							 pDBResource,
						   							 pUdrIdFactory,
						   							 false);
			 }catch (EDbControllerException pE) {
				 vStruct = null;			
			}
			
			 if (vStruct != null)				 
				 categoryDeleteById(vStruct.getFieldIdentifierValue("CategoryId"),
													pDBResource,
													pUdrIdFactory,
													false);
			 locCommitTransaction(pDBResource);
	     } catch (EDbNoneTransactionException pE) {
	    	 locRollbackTransaction(pDBResource);
	    	 throw new  EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId "+pCategoryExtId, 	
	    			 								pE);
	     } catch (EDbControllerException pE) {
	    	 locRollbackTransaction(pDBResource);
	    	 throw new  EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId "+pCategoryExtId,
	    				 						pE);
	     }catch (UdrException pE) {
	    	 locRollbackTransaction(pDBResource);
	    	 throw new  EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId "+pCategoryExtId, 	
	    			 								pE);
	    	
	     } finally {
			 if (pReleaseResource) pDBResource.release();
		 }
	 }
	

	/**
	 * Marks all values and then all categories inactive in one transaction; no rows are removed
	 * and no key selects among them.
	 */
	public static void dataExchangeCategoryDeleteAll(ISqlDbResource pDBResource,
		     			  									 boolean pReleaseResource)
					   									throws EDataExchangeException{
		try {
			 locStartTransaction(pDBResource);
			 
			 // Both statements take an empty parameter list.
			 TSqlDbFactory.write(pDBResource,																
									 deleteExtCategoryValueAllQuery(),											 
									 TSqlDbFactory.createEmptyParamList(),
									 "",
									 false);
			 TSqlDbFactory.write(pDBResource,																
					 				 deleteExtCategoryAllQuery(),											 
					 				 TSqlDbFactory.createEmptyParamList(),
					 				 "",
					 				 false);
	 
			 locCommitTransaction(pDBResource);
		    } catch (EDbNoneTransactionException pE) {
			    locRollbackTransaction(pDBResource);
			    throw new  EDataExchangeException("DataExchange - kasowanie wszystkich kategorii ", 	
			    			 						pE);
		    }catch (ESqlDbException pE) {
		    	locRollbackTransaction(pDBResource);
		    		throw new  EDataExchangeException("DataExchange - kasowanie wszystkich kategorii ", 	
				    			 					pE);
	    } finally {
			 if (pReleaseResource) pDBResource.release();
		 }
	 }
	
	/**
	 * Deletes the value rows with the given ExternalId inside a transaction of their own.
	 */
	public static void dataExchangeCategoryValueDelete(String vCategoryValueExtId,
													   ISqlDbResource pDBResource,												
													   boolean pReleaseResource) 
													   throws EDataExchangeException{
	 try {
		 locStartTransaction(pDBResource);
		 ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();
		 vParams.add(TSqlDbFactory.createParam(1, 
										 	   vCategoryValueExtId));
			 TSqlDbFactory.write(pDBResource,															 										 															 
								 deleteCategoryValueByCategoryValueExtIdQuery(),
								 vParams,
								 "",
								 false);
		 
		 
		locCommitTransaction(pDBResource);
	 	} catch (EDbNoneTransactionException pE) {
	 		locRollbackTransaction(pDBResource);
	 		throw new EDataExchangeException("Dataexchange - kasowanie wartość w kategorii", 		
	 										 pE);
	 	} catch (ESqlDbException pE) {
	 		locRollbackTransaction(pDBResource);
	 		throw new EDataExchangeException("Dataexchange - kasowanie wartość w kategorii", 		
	 										 pE);
	 	}finally {
				 if (pReleaseResource) pDBResource.release();
			 }
		}


	/**
	 * Adds or updates one value under the category named by CategoryExtId in pDate. The category
	 * must already exist, otherwise categoryReadByExtId fails and the error surfaces as
	 * EDataExchangeException. pLocStartTransaction decides whether this method owns the
	 * transaction: with false, as from dataExchangeCategoryWrite, it neither starts, commits nor
	 * rolls back.
	 */
	public static void dataExchangeCategoryValueAdd(UdrStruct pDate,
													ISqlDbResource pDBResource,
													IUdrIdFactory pUdrIdFactory, 
													boolean pReleaseResource,
													boolean pLocStartTransaction) 
													throws EDataExchangeException{
		try {
			 if (pLocStartTransaction)
				 locStartTransaction(pDBResource);
			 
			 // Looks up the parent category first, because the value rows hold only its internal
			 // id.
			 UdrStruct vCategory = categoryReadByExtId(pDate.getFieldStringValue("CategoryExtId"),
					 								   pDBResource,
					 								   pUdrIdFactory,
					 								   false);
			 
			 ArrayList<ISqlDbStatementParam> vParams = new ArrayList<ISqlDbStatementParam>();
			 boolean exists = true;
			 try{
				 ArrayList<ISqlDbStatementParam> vSelectParams = new ArrayList<ISqlDbStatementParam>();
				 vSelectParams.add(TSqlDbFactory.createParam( 1,
						 										pDate.getFieldStringValue("CategoryValueExtId")));
	
				 TSqlDbFactory.readStructWithRowConv( pDBResource,					
						   									  getIsCategoryValueExt(),
						   									  vSelectParams,											                                 
						   									  TSqlDbFactory.createEmptyUdrRowConverter(),
						   									  "",
						   									  false);
			
				}catch (ESqlDbException pE) {
					exists= false;
				}
	
					// The internal CategoryId from the category read above is parameter 1 for both
					// the insert and the update.
					UdrIdentifier id = vCategory.getFieldIdentifierValue("CategoryId");
					vParams.add(TSqlDbFactory.createParam(1,
													 	  JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(id)));
					vParams.add(TSqlDbFactory.createParam(2, 
								        				  pDate.getFieldStringValue("Name")));					
					vParams.add(TSqlDbFactory.createParam(3, 
													 	  pDate.getFieldStringValue("CategoryValueExtId")));		
					
					// An existing value is updated by ExternalId, which also sets its CategoryId,
					// so a value sent under another category moves there.
					if (!exists){
						TSqlDbFactory.write(pDBResource,										     													 			
											insertCategoryValueWithExtIdQuery(),											    
											vParams,
											"",
											false);
					}else{
						TSqlDbFactory.write(pDBResource,										     													 			
							   				updateCategoryValueWithExtIdQuery(),								     
	        							    vParams,
	        							    "",
	        							    false);
					}	
		 
		if (pLocStartTransaction)
			locCommitTransaction(pDBResource);
	 	} catch (EDbNoneTransactionException pE) {
	 		if (pLocStartTransaction)
	 			locRollbackTransaction(pDBResource);
	 			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", 		
	 										  pE);
	 	} catch (EDbControllerException pE) {
	 		if (pLocStartTransaction)
	 			locRollbackTransaction(pDBResource);
	 			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", 		
	 										  pE);
	 	}catch (ESqlDbException pE) {
	 		if (pLocStartTransaction)
	 			locRollbackTransaction(pDBResource);
	 			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", 		
	 										  pE);
	 	}catch (UdrException pE) {
	 		if (pLocStartTransaction)
	 			locRollbackTransaction(pDBResource);
	 			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", 		
	 										  pE);
	 	}finally {
				 if (pReleaseResource) pDBResource.release();
			 }
		}

	
	/**
	 * Both ways a transaction can fail to start become EDbNoneTransactionException, which every
	 * caller here catches and answers with a rollback.
	 */
	private static void locStartTransaction(ISqlDbResource pDBResource )  throws EDbNoneTransactionException{
		try {
			pDBResource.startTransaction();			
		}  catch (SqlDbNoneTransactionException pE) {
			throw new EDbNoneTransactionException(pE.getMessage(), pE);
		} catch (SqlDbOutOfResourcesException pE) {
			throw new EDbNoneTransactionException(pE.getMessage(), pE);
		} 		
	
	}

	/**
	 * Errors are printed and not rethrown, so callers carry on as if the commit had succeeded.
	 */
	private static void locCommitTransaction(ISqlDbResource pDBResource ) {
		try {
			pDBResource.commitTransaction();
		} catch (SQLException pE) {
			pE.printStackTrace();
		} catch (SqlDbOutOfResourcesException pE) {
			pE.printStackTrace();
		}	
	}
	
	/**
	 * A failed rollback is printed and swallowed, leaving the caller's own exception to propagate.
	 */
	private static void locRollbackTransaction(ISqlDbResource pDBResource ) {
		try {
			pDBResource.rollbackTransaction();
		} catch (SQLException pE) {
			pE.printStackTrace();
		} catch (SqlDbOutOfResourcesException pE) {
			pE.printStackTrace();
		}	
	}
	
}
