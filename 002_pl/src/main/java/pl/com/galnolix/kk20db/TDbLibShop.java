/*
 * Static data-access helpers for the Shop table and the rows tied to a shop: category values,
 * operator and customer links, and the per-shop export config. Read methods build SQL from a
 * shared select fragment and bind named parameters through TSqlDbNamedFactory.
 * JShopVerticalConverter folds the several joined rows of one shop into a single struct with a
 * Categories table, and single-shop reads then merge in the IsFullNextExport config flag.
 * shopWrite opens a transaction and chooses insert or update SQL from whether ShopId is present
 * and from the WriteMode. It then syncs operators, customers, config and category values, commits,
 * and rereads the shop. Every public method that takes a resource releases it in its finally
 * block, either always or when its release flag is set.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.appbasegui.list.UdrIdentifierComparator;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatement;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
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
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every member is static and there is no instance state, so calls share nothing except the
 * resource and id factory passed in.
 */
public class TDbLibShop {

	/**
	 * Same text as the ShopType column, the query alias and the struct field name used by the
	 * queries and the converter below.
	 */
	public static final String SHOP_TYPE = "ShopType";

	/**
	 * Declaration order matters because getShopTypeByInt maps 0, 1 and 2 to these constants in
	 * this order, which matches their ordinals.
	 */
	public enum ShopType {
		PC_MARKET,
		PC_POS,
		MINI_MARKET;

		/**
		 * Any index outside 0 to 2, negative ones included, falls back to PC_MARKET. For example,
		 * 5 gives PC_MARKET, so the method never returns null. The converter turns a null ShopType
		 * column into 0, which also lands on PC_MARKET.
		 */
		public static ShopType getShopTypeByInt(int index) {
			switch (index) {
			case 0: return PC_MARKET;
			case 1: return PC_POS;
			case 2: return MINI_MARKET;
			default: return PC_MARKET;
			}
		}

		/**
		 * Maps each constant to its display label. The default branch cannot be reached with the
		 * three constants, but without it the method would need a return after the switch.
		 */
		public String getDescription() {
			switch (this) {
			case PC_MARKET: return "PC-Market";
			case PC_POS: return "PC-POS";
			case MINI_MARKET: return "MiniMarket";
			default: return "PC-Market";
			}
		}
	}

	/**
	 * The two left joins give one row per category value linked to the shop, or one row with null
	 * category columns when the shop has none. That is why JShopVerticalConverter groups rows by
	 * ShopId. The aliases CategoryValueId, CategoryId, IsCentralStore and ShopType are the names
	 * the converter looks up. There is no WHERE or ORDER BY, so callers append their own filter or
	 * ordering.
	 */
	private static String selectQuery() {
		return ""
				+ "SELECT "
					+ "Shop.ShopId,"
					+ "Shop.IsActive,"
					+ "Shop.Name,"
					+ "Shop.ShortName,"
					+ "Shop.NIP,"
					+ "Shop.Number,"
					+ "Shop.LastUpdate,"
					+ "Shop.Creation,"
					+ "Shop.GroupId, "
					+ "Shop.CzasImportuKK,  "
					+ "Shop.CzasEksportuKK,  "
					+ "Shop.CzasPotwEksportuKK,  "
					+ "Shop.SerialNo," 
					+ "Shop.CustomerId, "
					+ "ShopCategoryValues.CategoryValueId as CategoryValueId, ShopCategoryValue.CategoryId as CategoryId, " 
					+ "Shop.IsCentralStore as IsCentralStore, "
					+ "Shop.ShopType as ShopType "
				+ "FROM Shop "
				+ "Left Join ShopCategoryValues On Shop.ShopId=ShopCategoryValues.ShopId "
				+ "Left Join ShopCategoryValue on ShopCategoryValues.CategoryValueId=ShopCategoryValue.CategoryValueId";
	}

	/**
	 * The trailing space lets readIdQuerySinceLastUpdate append its WHERE clause with no separator
	 * of its own.
	 */
	private static String readIdQuery() {
		return  "SELECT ShopId FROM Shop ";
	}
	
	private static String readIdQueryOnlyCentralStore() {
		return  readIdQuery() + " WHERE IsCentralStore=1";
	}

	/**
	 * The :LastUpdate placeholder is bound by getSelectSinceLastUpdateParam and matches rows
	 * updated at or after the given instant.
	 */
	private static String readIdQuerySinceLastUpdate() {
		return readIdQuery() + "WHERE LastUpdate>=:LastUpdate";
	}

	/**
	 * Even for one ShopId this can return several rows, one per linked category value, and the
	 * vertical converter merges them.
	 */
	private static String readQuery() {
		return selectQuery() + " WHERE Shop.ShopId=:ShopId";
	}


	/**
	 * The placeholder name dCustomerId must match the parameter name built in
	 * shopReadByCustomerId. Otherwise the binding fails.
	 */
	private static String readQueryByCustomerId() {
		return selectQuery() + " WHERE Shop.CustomerId = :dCustomerId";
	}

	/**
	 * Ordering by ShopId keeps all joined rows of one shop next to each other, which
	 * JShopVerticalConverter.isNewRow needs in order to split the result into one struct per shop.
	 */
	private static String readAllOrderByIdQuery() {
		return  selectQuery() + " order by Shop.ShopId";
	}
	
	/**
	 * Shared SET list without any date column or WHERE clause. The placeholders importDate,
	 * exportDate and lastConfirmedExportDate are the names addUpdateParams binds. Callers append
	 * the LastUpdate and Creation assignments and WHERE ShopId=:ShopId.
	 */
	private static String updateShopQuery(){
		return "UPDATE Shop SET Name=:Name,ShortName=:ShortName,NIP=:NIP,Number=:Number,SerialNo=:SerialNo,CustomerId=:CustomerId,GroupId=:GroupId,IsActive=:IsActive,CzasImportuKK=:importDate,CzasEksportuKK=:exportDate,CzasPotwEksportuKK=:lastConfirmedExportDate,IsCentralStore=:IsCentralStore,ShopType=:ShopType" ;
		
	}
	
	/**
	 * Used by the NORMAL update path. LastUpdate is stamped with the database server's current
	 * time, and Creation is left as it is.
	 */
	private static String updateShopNowDateQuery(){
		return updateShopQuery() + " ,LastUpdate=getdate() WHERE ShopId=:ShopId";				
	}
	
	/**
	 * With useLastUpdate true, which shopWrite only passes in REGENERATEDATABASE mode, the
	 * caller's LastUpdate is stored. With false, the server time is stored. Creation is always
	 * overwritten from the bound parameter.
	 */
	private static String updateShopWithDateQuery(boolean useLastUpdate){
		if(useLastUpdate)
			return updateShopQuery() + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE ShopId=:ShopId";
		else
			return updateShopQuery() + ",Creation=:Creation,LastUpdate=getDate() WHERE ShopId=:ShopId";		
	}
		
	/**
	 * shopWrite replaces a shop's category links wholesale: this delete runs first, then
	 * insertShopCategoryValuesQuery runs once per entry of Categories.
	 */
	private static String deleteShopCategoryValuesQuery() {
		return "DELETE FROM ShopCategoryValues WHERE ShopId=:ShopId";
	}
	
	private static String insertShopCategoryValuesQuery() {		
		return "INSERT INTO  ShopCategoryValues( CategoryValueId,ShopId) VALUES(:CategoryValueId,:ShopId)";
	}	
	
	/**
	 * The VALUES list is left open. The two literal 1s fill identyfikatortowaru and
	 * IdentyfikatorKontrahenta on every insert. Callers must append the Creation and LastUpdate
	 * values and the closing parenthesis, or the SQL is incomplete.
	 */
	private static String insertShopQuery(){
		return "INSERT INTO Shop(ShopType,Name,ShortName,NIP,Number,SerialNo,CustomerId,GroupId,identyfikatortowaru,IdentyfikatorKontrahenta,IsActive,CzasImportuKK,CzasEksportuKK,CzasPotwEksportuKK,IsCentralStore,Creation,LastUpdate) VALUES(:ShopType,:Name,:ShortName,:NIP,:Number,:SerialNo,:CustomerId,:GroupId,1,1,:IsActive,:importDate,:exportDate,:lastConfirmedExportDate,:IsCentralStore";
	}

	/**
	 * NORMAL-mode insert: Creation and LastUpdate both get the server time.
	 */
	private static String insertShopNowDateQuery(){
		return insertShopQuery() + ",getdate(),getdate())";
	}
	
	/**
	 * Insert used by the sync and regenerate modes when the struct has no ShopId. Creation comes
	 * from the struct and LastUpdate from the server clock.
	 */
	private static String insertCategoryDateQuery(){
		return insertShopQuery() + ",:Creation,getDate())";
	}
	
	/**
	 * Unlike insertShopQuery, this binds an explicit ShopId. That is why shopWrite can prefix SET
	 * IDENTITY_INSERT shop ON when identityOn is true. As with insertShopQuery, the date values
	 * and the closing parenthesis are appended by the caller.
	 */
	private static String insertShopWithIdQuery(){
		return "INSERT INTO Shop(ShopType,Name,ShopId,ShortName,NIP,Number,SerialNo,CustomerId,GroupId,IsActive,CzasImportuKK,CzasEksportuKK,CzasPotwEksportuKK,IsCentralStore,identyfikatortowaru,IdentyfikatorKontrahenta,Creation,LastUpdate) VALUES(:ShopType,:Name,:ShopId,:ShortName,:NIP,:Number,:SerialNo,:CustomerId,:GroupId,:IsActive,:importDate,:exportDate,:lastConfirmedExportDate,:IsCentralStore,1,1";
	}
	
	/**
	 * The flag has the same meaning as in updateShopWithDateQuery: true binds :LastUpdate, false
	 * stamps the server time. Creation is bound in both cases.
	 */
	private static String insertShopWithIdWithDateQuery(boolean useLastUpdate){
		if(useLastUpdate)
			return insertShopWithIdQuery() + ",:Creation,:LastUpdate)";
		else
			return insertShopWithIdQuery() + ",:Creation,getDate())";
	}
	
	/**
	 * Existence probe used by shopWrite. Any ESqlDbException from reading it is taken there to
	 * mean the shop is not in the table yet.
	 */
	private static String getIsShop(){
		return "Select LastUpdate FROM Shop WHERE ShopId=:ShopId";
	}
	
	/**
	 * Restoring sets IsActive to 1, which the converter reports as IsDeleted false, and stamps
	 * LastUpdate with the server time.
	 */
	private static String restoreShopQuery(){
		return "UPDATE Shop SET IsActive=1,LastUpdate=getdate() WHERE ShopId=:ShopId";
	}

	/**
	 * Runs the restore in its own transaction, rolling back and wrapping on failure, and releases
	 * the resource in finally when asked. The result is not reread: it is a two-field struct with
	 * the given ShopId and IsDeleted false.
	 */
	public static UdrStruct shopRestoreById(final UdrIdentifier shopId, final ISqlDbResource pInternalResource, 
														final IUdrIdFactory pUdrIdFactory, boolean releaseResource) 
														throws EDbControllerExceptionKK20, EDbNoneTransactionException {
		
		try {
			// If starting the transaction fails, the EDbNoneTransactionException is caught just
			// below, so a rollback is still attempted before wrapping. locRollbackTransaction only
			// prints its own errors.
			locStartTransaction(pInternalResource);
			
			TSqlDbNamedFactory.write(pInternalResource, restoreShopQuery(), 
					TSqlDbNamedFactory.createOneIntIdParamList(
							"ShopId",
							shopId,
							pUdrIdFactory),"", false);
						
			// A commit failure comes out of here as an unchecked IllegalStateException. Neither
			// catch below intercepts it, so it reaches the caller after the finally block has run.
			locCommitTransaction(pInternalResource);
			
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(pInternalResource);
			throw new EDbControllerExceptionKK20("Błąd w funkcji TSqlDbNamedFactoryCategory.categoryDeleteById " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(pInternalResource);
			throw new EDbControllerExceptionKK20("Błąd w funkcji TSqlDbNamedFactoryCategory.categoryDeleteById " + e.getMessage(), e);
		} finally {
			if(releaseResource)
				pInternalResource.release();
		}

		// This is reached only after a successful commit, because every caught exception above is
		// rethrown.
		TBasicUdrStruct res = new TBasicUdrStruct();
		res.addIdentifierValue("ShopId", shopId);
		res.addBooleanValue("IsDeleted", false);
		
		return res;		
	}
	
	/**
	 * Finds the shop by customer id and then reads that shop's config, keyed by the ShopId taken
	 * from the row that was read. The two structs are merged into one. UdrException is caught
	 * here, in addition to ESqlDbException, because getFieldIdentifierValue is called on the read
	 * result.
	 */
	public static UdrStruct shopReadByCustomerId(final UdrIdentifier pCustomerId,
											 final ISqlDbResource pInternalResource, final IUdrIdFactory pUdrIdFactory,
											 boolean releaseResource) throws EDbControllerExceptionKK20 {

		try{

			UdrStruct readedShop = TSqlDbNamedFactory.readStructWithVertConv(pInternalResource, readQueryByCustomerId(),
					TSqlDbNamedFactory.createOneIntIdParamList("dCustomerId", pCustomerId, pUdrIdFactory),
					new JShopVerticalConverter(pUdrIdFactory), "Blad shopReadByCustomerId", false);

			// The config key must come from the read struct, because only the customer id is known
			// when this method is called.
			JShopConfigParamControler JShopConfigParamControler = new JShopConfigParamControler(readedShop.getFieldIdentifierValue("ShopId"),
					pUdrIdFactory, pInternalResource);

			// readUdrStructFromConfig handles its own read and UdrException failures internally.
			// It returns IsFullNextExport false when the read fails.
			UdrStruct initData = JShopConfigParamControler.readUdrStructFromConfig();

			// The merged struct carries every column field from the converter plus
			// IsFullNextExport.
			return UdrFactory.combineUdrStruct(readedShop, initData);

		}catch(ESqlDbException e){
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			if(releaseResource)
				pInternalResource.release();
		}
	}

	
	/**
	 * Same two-step read as shopReadByCustomerId, except that the config is keyed by the ShopId
	 * argument itself rather than by a value read back from the row.
	 */
	public static UdrStruct shopReadById(final UdrIdentifier pShopId,
									final ISqlDbResource pInternalResource, final IUdrIdFactory pUdrIdFactory,
									boolean releaseResource) throws EDbControllerExceptionKK20 {

		try{

			UdrStruct readedShop = TSqlDbNamedFactory.readStructWithVertConv(pInternalResource, readQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList("ShopId", pShopId, pUdrIdFactory),
					new JShopVerticalConverter(pUdrIdFactory), "blad shopReadById", false);

			JShopConfigParamControler JShopConfigParamControler = new JShopConfigParamControler(pShopId, pUdrIdFactory, pInternalResource);

			UdrStruct initData = JShopConfigParamControler.readUdrStructFromConfig();

			return UdrFactory.combineUdrStruct(readedShop, initData);

		}catch(ESqlDbException e){
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		}finally {
			if(releaseResource)
				pInternalResource.release();
		}
	}

	/**
	 * Reads every shop, ordered by id, as an iterator of merged structs. The parameter list is
	 * empty because readAllOrderByIdQuery has no placeholders. The resource is released in finally
	 * whatever the outcome.
	 */
	public static UdrClosableIterator shopReadListForBuffer(IUdrIdFactory pUdrIdFactory,ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20{

		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

		try {
			return TSqlDbNamedFactory.readIteratorWithVertConv(pInternalResource, readAllOrderByIdQuery(), params, new JShopVerticalConverter(pUdrIdFactory), true);

		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		}finally {
			pInternalResource.release();
		}
	}

	/**
	 * Each row becomes a struct whose integer field ShopId is filled from the ShopId column. The
	 * first converter argument is the field name and the second the column, as
	 * categoryCountSinceLastUpdate shows. The ids stay plain ints, unlike in
	 * readShopStoresIdIterator.
	 */
	public static UdrClosableIterator readShopIdIterator(final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		final ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(pInternalResource, readIdQuery(), params,
					TSqlDbNamedFactory.createOneIntUdrRowConverter("ShopId", "ShopId"), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Only shops with IsCentralStore=1 are included. Each ShopId is turned into a UdrIdentifier
	 * through pUdrIdFactory rather than kept as an int.
	 */
	public static UdrClosableIterator readShopStoresIdIterator(final ISqlDbResource pInternalResource, final IUdrIdFactory pUdrIdFactory) throws EDbControllerExceptionKK20 {
		final ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(pInternalResource, readIdQueryOnlyCentralStore(), params,
					TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("ShopId", pUdrIdFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Returns int ShopId fields for shops whose LastUpdate is at or after lastUpdate. The bound
	 * value comes from getSelectSinceLastUpdateParam.
	 */
	public static UdrClosableIterator readShopIdSinceLastUpdateIterator(final ISqlDbResource pInternalResource, 
			final IDateTime lastUpdate) throws EDbControllerExceptionKK20 {
		try {		
			return TSqlDbNamedFactory.readIteratorWithRowConv(pInternalResource, readIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(lastUpdate),
					TSqlDbNamedFactory.createOneIntUdrRowConverter("ShopId", "ShopId"), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Diffs the new and old customer lists by CustomerId. Ids only in the new list get
	 * updateCustomerShopJD for this shop, and ids only in the old list get deleteCustomerShopJD.
	 * Example: new [7,3,5] and old [9,5] sort to [3,5,7] and [5,9]. 3 is missing from old and is
	 * updated. 5 is found and removed from old, leaving [9]. 7 is updated. Then 9 is deleted. Ids
	 * present in both lists cause no write.
	 */
	public static void shopWriteCustomersOfJD(final UdrIdentifier pShopId,final UdrTable pNewCustomers,final UdrTable pOldCustomers,final ISqlDbResource pInternalResource, boolean releaseResource,final IUdrIdFactory pUdrIdFactory) throws UdrException, ESqlDbException{

		try {
			ArrayList<UdrIdentifier> newCustomerIdList = new ArrayList<UdrIdentifier>();
			ArrayList<UdrIdentifier> oldCustomerIdList = new ArrayList<UdrIdentifier>();

			// Each element must be a UdrStruct with a CustomerId field. Anything else fails the
			// cast or the field read.
			for(int i = 0; i < pNewCustomers.getCount(); i++){
				newCustomerIdList.add( ((UdrStruct) pNewCustomers.getValue(i)).getFieldIdentifierValue("CustomerId") );
			}

			for(int i = 0; i < pOldCustomers.getCount(); i++){
				oldCustomerIdList.add( ((UdrStruct) pOldCustomers.getValue(i)).getFieldIdentifierValue("CustomerId") );
			}

			// Both lists are sorted with the same comparator because Collections.binarySearch
			// gives defined results only on a list sorted by the comparator it is searched with.
			UdrIdentifierComparator comparator = new UdrIdentifierComparator();
			Collections.sort(newCustomerIdList, comparator);
			Collections.sort(oldCustomerIdList, comparator);

			for(int i=0; i < newCustomerIdList.size(); i++){
				UdrIdentifier tStockId = newCustomerIdList.get(i);
				int index=Collections.binarySearch(oldCustomerIdList, tStockId, comparator);

				// A match means the link already exists. Removing it from the old list keeps that
				// list sorted and stops the final loop from deleting it. If the new list holds an
				// id twice but the old list only once, the second copy is not found and is updated
				// again.
				if(index >= 0){
					oldCustomerIdList.remove(index);
				}else{
					TDbLibCustomer.updateCustomerShopJD(tStockId, pShopId, pInternalResource, pUdrIdFactory, false);
				}
			}

			// Whatever is still in the old list was not in the new one. The delete call receives
			// only the customer id, not pShopId.
			for(int i=0; i < oldCustomerIdList.size(); i++){
				UdrIdentifier tStockId = oldCustomerIdList.get(i);
				TDbLibCustomer.deleteCustomerShopJD(tStockId, pInternalResource, pUdrIdFactory);
			}

		}finally {
			if(releaseResource)
				pInternalResource.release();
		}
	}
	
	/**
	 * Same sorted diff as shopWriteCustomersOfJD, keyed by OperatorId. New ids get
	 * addShopToOperator, and ids left over from the old list get deleteShopOperator, which
	 * receives both the shop id and the operator id.
	 */
	public static void shopWriteOperatorsOf(final UdrIdentifier pShopId,final UdrTable pNewOperators,final UdrTable pOldOperators,final ISqlDbResource pInternalResource, boolean releaseResource,final IUdrIdFactory pUdrIdFactory) throws UdrException, ESqlDbException{

		try {
			ArrayList<UdrIdentifier> newOperatorsIdList = new ArrayList<UdrIdentifier>();
			ArrayList<UdrIdentifier> oldOperatorsIdList = new ArrayList<UdrIdentifier>();

			for(int i = 0; i < pNewOperators.getCount(); i++){
				newOperatorsIdList.add( ((UdrStruct) pNewOperators.getValue(i)).getFieldIdentifierValue("OperatorId") );
			}

			for(int i = 0; i < pOldOperators.getCount(); i++){
				oldOperatorsIdList.add( ((UdrStruct) pOldOperators.getValue(i)).getFieldIdentifierValue("OperatorId") );
			}

			UdrIdentifierComparator comparator = new UdrIdentifierComparator();
			Collections.sort(newOperatorsIdList, comparator);
			Collections.sort(oldOperatorsIdList, comparator);

			// For example, new [2,4] and old [4,8] lead to addShopToOperator for 2, no write for
			// 4, and deleteShopOperator for 8.
			for(int i=0; i < newOperatorsIdList.size(); i++){
				UdrIdentifier tStockId = newOperatorsIdList.get(i);
				int index=Collections.binarySearch(oldOperatorsIdList, tStockId, comparator);

				if(index >= 0){
					oldOperatorsIdList.remove(index);
				}else{
					TDbLibOperator.addShopToOperator(tStockId, pShopId, pUdrIdFactory, pInternalResource, false);
				}
			}

			for(int i=0; i < oldOperatorsIdList.size(); i++){
				UdrIdentifier tStockId = oldOperatorsIdList.get(i);
				TDbLibOperator.deleteShopOperator(pShopId, tStockId, pUdrIdFactory, pInternalResource, false);
			}

		}finally {
			if(releaseResource)
				pInternalResource.release();
		}
	}

	
	
	/**
	 * Writes one shop inside a transaction. Whether a ShopId field is present picks insert or
	 * update, and pMode picks the SQL variant and how the dates are set. Operators, customers,
	 * config and category values are then written in the same transaction. The shop is committed
	 * and, in finally, reread. Every checked failure rolls back and is wrapped in
	 * EDbControllerExceptionKK20.
	 */
	public static UdrStruct shopWrite(UdrStruct pShop,final ISqlDbResource pInternalResource,final String pHistoryLog, final TDbLib.WriteMode pMode,
										final boolean identityOn,final IUdrIdFactory pUdrIdFactory,boolean releaseResource) throws EDbControllerExceptionKK20, EDbNoneTransactionException {
		try {
			locStartTransaction(pInternalResource);

			try {
				// Stays -1 when pMode matches none of the insert branches below. In that case no
				// insert runs and ShopId is set to createFromInt(-1).
				int shopId = -1;
				// Presence of the field decides the path, not its value. A struct carrying a
				// ShopId always takes the update or explicit-id path below.
				if (!pShop.hasField("ShopId")) {
					ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
					// addParams reads CustomerId without a hasField check, so on this insert path
					// the struct is expected to carry that field.
					addParams(pShop, pUdrIdFactory, params);
					if( (pMode == TDbLib.WriteMode.SYNCHRONIZATION) || (pMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (pMode == TDbLib.WriteMode.REGENERATEDATABASE)){
						params.add(TSqlDbNamedFactory.createParam("Creation", pShop.getFieldDateValue("Creation") ));
						// The int returned by write is taken as the new shop's id and combined
						// back into pShop below.
						shopId = TSqlDbNamedFactory.write(pInternalResource, insertCategoryDateQuery(), params, pHistoryLog, false);
					}
					if(pMode == TDbLib.WriteMode.NORMAL){
						shopId = TSqlDbNamedFactory.write(pInternalResource, insertShopNowDateQuery(), params, pHistoryLog, false);
					}
						
					TBasicUdrStruct initData = new TBasicUdrStruct();
					// Adding ShopId here is required: the operator, customer, config and category
					// steps and the final reread all read it from pShop.
					initData.addIdentifierValue("ShopId", pUdrIdFactory.createFromInt(shopId));			

					pShop = UdrFactory.combineUdrStruct(pShop, initData);
				} else {

					UdrIdentifier udrShopId = pShop.getFieldIdentifierValue("ShopId");			
					ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

					// The update parameters are built even when the branch below inserts instead.
					// The insert templates share every placeholder name used by the update list.
					addUpdateParams(pShop, pUdrIdFactory, params);

					// In SYNCHRONIZATION mode a struct with ShopId is always inserted under that
					// id, never updated. Because insertShopWithIdWithDateQuery(false) is used,
					// LastUpdate gets the server time.
					if(pMode == TDbLib.WriteMode.SYNCHRONIZATION){

						params.add(TSqlDbNamedFactory.createParam("ShopId",			pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
						params.add(TSqlDbNamedFactory.createParam("Creation", 		pShop.getFieldDateValue("Creation") ));
						String sqlStr;
						// The IDENTITY_INSERT prefix runs in the same statement string as the
						// insert, so it applies to that insert only when identityOn is true.
						if(identityOn)
							sqlStr = " SET IDENTITY_INSERT shop ON; " + insertShopWithIdWithDateQuery(false);
						else
							sqlStr = insertShopWithIdWithDateQuery(false);
						shopId = TSqlDbNamedFactory.write(pInternalResource, sqlStr, params, pHistoryLog, false);
						TBasicUdrStruct initData = new TBasicUdrStruct();
						initData.addIdentifierValue("ShopId", pUdrIdFactory.createFromInt(shopId));			

						pShop = UdrFactory.combineUdrStruct(pShop, initData);
					}
					
					// These two modes first probe whether the ShopId already exists. If it does,
					// they update it; otherwise they insert it with its id. Only
					// REGENERATEDATABASE also compares LastUpdate before writing.
					if((pMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (pMode == TDbLib.WriteMode.REGENERATEDATABASE)){
						boolean nextStep=true;
						try{
							// TLastUpdateConverter maps only the LastUpdate column, so tShop holds
							// just that date.
							UdrStruct tShop = TSqlDbNamedFactory.readStructWithRowConv(pInternalResource, getIsShop(), 
									TSqlDbNamedFactory.createOneIntIdParamList("ShopId", pShop.getFieldIdentifierValue("ShopId"), pUdrIdFactory),new TLastUpdateConverter(), "", false);
							// the stored shop is newer than the regenerated one, keep it
							if(pMode == TDbLib.WriteMode.REGENERATEDATABASE && tShop.getFieldDateValue("LastUpdate").after(pShop.getFieldDateValue("LastUpdate"))){
								// This early return happens before the operators, customers,
								// config and categories are written. Java evaluates the returned
								// pShop before finally runs, so the reread in finally does not
								// change what this call returns.
								locCommitTransaction(pInternalResource);
								return pShop;
							}
						}catch(ESqlDbException e){nextStep=false;}

						// True only in REGENERATEDATABASE. It makes the insert or update store the
						// struct's LastUpdate. In SYNCHRONIZATION_WITH_CHECK the server time is
						// stored instead.
						boolean updateDateNotNow=false;
						if(pMode == TDbLib.WriteMode.REGENERATEDATABASE)
							updateDateNotNow=true;

						// shop not found in the database, insert it with its id
						if(!nextStep)
							{	params.add(TSqlDbNamedFactory.createParam("ShopId", pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
								// For REGENERATEDATABASE both dates come from the struct. In the
								// other case only Creation is bound and the template stamps
								// LastUpdate itself.
								if(updateDateNotNow){
									params.add(TSqlDbNamedFactory.createParam("Creation", pShop.getFieldDateValue("Creation") ));
									params.add(TSqlDbNamedFactory.createParam("LastUpdate", pShop.getFieldDateValue("LastUpdate")));
								}else
									params.add(TSqlDbNamedFactory.createParam("Creation",pShop.getFieldDateValue("Creation") ));
								
								String sqlStr = "";
								if(identityOn)
									sqlStr = " SET IDENTITY_INSERT shop ON; ";
								// sqlStr is either empty or the identity prefix, so one write call
								// covers both cases. The returned id replaces ShopId in pShop,
								// just as on the plain insert path.
								shopId = TSqlDbNamedFactory.write(pInternalResource, sqlStr + insertShopWithIdWithDateQuery(updateDateNotNow), params, pHistoryLog, false);
								TBasicUdrStruct initData = new TBasicUdrStruct();
								initData.addIdentifierValue("ShopId", pUdrIdFactory.createFromInt(shopId));			
	
								pShop = UdrFactory.combineUdrStruct(pShop, initData);
							}
						else
							{	params.add(TSqlDbNamedFactory.createParam("Creation", pShop.getFieldDateValue("Creation") ));
								// An existing shop gets its Creation overwritten from the struct.
								// LastUpdate is bound only in REGENERATEDATABASE mode, and
								// otherwise the server time is stored.
								if(updateDateNotNow){
									params.add(TSqlDbNamedFactory.createParam("LastUpdate", pShop.getFieldDateValue("LastUpdate") ));
									params.add(TSqlDbNamedFactory.createParam("ShopId", pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
								}									
								else
									params.add(TSqlDbNamedFactory.createParam("ShopId", pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
								
								// When identityOn is true, this update is written with an empty
								// history log. Otherwise pHistoryLog is passed.
								if(identityOn)
									TSqlDbNamedFactory.write(pInternalResource, " SET IDENTITY_INSERT shop ON; " + updateShopWithDateQuery(updateDateNotNow) , params,"", false);
								else
									TSqlDbNamedFactory.write(pInternalResource, updateShopWithDateQuery(updateDateNotNow) , params, pHistoryLog, false);
							}
					}

					// NORMAL updates use the server time for LastUpdate, leave Creation unchanged,
					// and are written with an empty history log.
					if(pMode == TDbLib.WriteMode.NORMAL){
						params.add(TSqlDbNamedFactory.createParam("ShopId", pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
						TSqlDbNamedFactory.write(pInternalResource, updateShopNowDateQuery(), params, "", false);

					}

				}

				// Every path that reaches here has a ShopId in pShop, either from the input or
				// combined in after an insert.
				UdrIdentifier udrShopId = pShop.getFieldIdentifierValue("ShopId");
				// Both the new and the old table must be present. With only one of them, the
				// operator links are left untouched. The same rule applies to customers below.
				if(pShop.hasField("Operators") && pShop.hasField("OldOperators")){
					shopWriteOperatorsOf(udrShopId, pShop.getFieldTableValue("Operators"), pShop.getFieldTableValue("OldOperators"), pInternalResource, false, pUdrIdFactory);
				}

				if(pShop.hasField("Customers") && pShop.hasField("OldCustomers")){
					shopWriteCustomersOfJD(udrShopId, pShop.getFieldTableValue("Customers"), pShop.getFieldTableValue("OldCustomers"), pInternalResource, false, pUdrIdFactory);
				}

				// The config is written only when pShop has an IsFullNextExport field. See
				// writeUdrStructToConfig.
				JShopConfigParamControler JShopConfigParamControler = new JShopConfigParamControler(udrShopId, pUdrIdFactory, pInternalResource);
				JShopConfigParamControler.writeUdrStructToConfig(pShop);

				// The category links are deleted even when pShop has no Categories field. A struct
				// without that field therefore leaves the shop with no category values.
				try {
					ArrayList<ISqlDbStatementNamedParam> params2 = new ArrayList<ISqlDbStatementNamedParam>();
					
					params2.add(TSqlDbNamedFactory.createParam("ShopId", pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
					TSqlDbNamedFactory.write(pInternalResource, deleteShopCategoryValuesQuery(), params2, "", false);
				
				} catch (UdrException ex) {
					throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " +ex.getMessage(), ex);
				}
				
				if(pShop.hasField("Categories"))
					try {
						UdrTable tCategories = pShop.getFieldTableValue("Categories");
						for(int i=0;i<tCategories.getCount();i++){
							ArrayList<ISqlDbStatementNamedParam> paramsPdrCtVal = new ArrayList<ISqlDbStatementNamedParam>();
							// CatVal is built by the converter with
							// createFromTwoInt(CategoryValueId, CategoryId), so element 0 of the
							// int array is the category value id. For example, an id packed from
							// (12, 3) inserts CategoryValueId 12.
							paramsPdrCtVal.add(TSqlDbNamedFactory.createParam("CategoryValueId", pUdrIdFactory.getIntTabFromId(((UdrStruct)tCategories.getValue(i)).getFieldIdentifierValue("CatVal"))[0]));
							paramsPdrCtVal.add(TSqlDbNamedFactory.createParam("ShopId", pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("ShopId"))));
							TSqlDbNamedFactory.write(pInternalResource, insertShopCategoryValuesQuery(), paramsPdrCtVal, "", false);
						}					
					} catch (UdrException e) {
						e.printStackTrace();
						throw new ESqlDbException("Błąd w funkcji TDbLibShop.ShopWrite Categories "+e.getMessage(), e);
					}
				
			} catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji shopWrite", e);
			}

			// A commit failure is rolled back and thrown by locCommitTransaction, so reaching this
			// point means the data was committed.
			locCommitTransaction(pInternalResource);

		} catch (EDbNoneTransactionException e) {
			// Reached when starting the transaction fails, or when the config write throws
			// EDbNoneTransactionException.
			locRollbackTransaction(pInternalResource);
			throw new EDbControllerExceptionKK20("Błąd w funkcji shopWrite" , e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(pInternalResource);
			e.printStackTrace();
			throw new EDbControllerExceptionKK20("Błąd w funkcji shopWrite", e);
		} finally{
			// The reread runs even after an exception, with releaseResource false so the resource
			// is still usable here. An UdrException or EDbControllerExceptionKK20 from it is
			// ignored and leaves pShop as it was, so the resource is still released and an
			// earlier exception is the one the caller sees.
			try {
				pShop = shopReadById(pShop.getFieldIdentifierValue("ShopId"), pInternalResource, pUdrIdFactory, false);
			} catch (UdrException e) {
				
			} catch (EDbControllerExceptionKK20 e) {
				
			}
			if (releaseResource)
				pInternalResource.release();
		}
		// On normal completion this returns the struct reread in finally, provided that reread
		// succeeded. The caller then sees stored values such as server-stamped dates rather than
		// what was passed in.
		return pShop;
	}	


	/**
	 * Binds every placeholder in updateShopQuery. IsDeleted and the string and integer fields are
	 * read without a hasField check, so they must be present. Optional fields become typed SQL
	 * nulls when they are absent.
	 */
	private static void addUpdateParams(UdrStruct pShop,IUdrIdFactory pUdrIdFactory, ArrayList<ISqlDbStatementNamedParam> pParams) throws UdrException {
		pParams.add(TSqlDbNamedFactory.createParam("ShopType",			pShop.getFieldIntegerValue("ShopType")));
		pParams.add(TSqlDbNamedFactory.createParam("Name",				pShop.getFieldStringValue("Name")));
		pParams.add(TSqlDbNamedFactory.createParam("ShortName",			pShop.getFieldStringValue("ShortName")));
		pParams.add(TSqlDbNamedFactory.createParam("NIP",				pShop.getFieldStringValue("NIP")));
		pParams.add(TSqlDbNamedFactory.createParam("Number",			pShop.getFieldIntegerValue("Number")));
		pParams.add(TSqlDbNamedFactory.createParam("SerialNo",			pShop.getFieldStringValue("SerialNo")));

		// CustomerId is bound as NULL both when the field is missing and when it holds a null
		// identifier. The converter produces a null identifier for shops with no customer.
		if(pShop.hasField("CustomerId") &&
				!pShop.getFieldIdentifierValue("CustomerId").isNull())
			pParams.add(TSqlDbNamedFactory.createParam("CustomerId",pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("CustomerId"))));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		// The two checks are complementary, so exactly one IsActive parameter is added: IsDeleted
		// true gives 0 and false gives 1. This is the inverse of the converter's mapping.
		if(pShop.getFieldBooleanValue("IsDeleted"))
			pParams.add(TSqlDbNamedFactory.createParam("IsActive",0));
		if(!pShop.getFieldBooleanValue("IsDeleted"))
			pParams.add(TSqlDbNamedFactory.createParam("IsActive",1));

		// GroupId becomes NULL only when the field is absent. A present field is always converted
		// through the id factory.
		if(pShop.hasField("GroupId"))
			pParams.add(TSqlDbNamedFactory.createParam("GroupId",pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("GroupId"))));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("GroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		// The struct names Import, Export and LastConfirmedExport are bound under the names
		// importDate, exportDate and lastConfirmedExportDate, as the SQL templates expect.
		if(pShop.hasField("Import") && pShop.getFieldDateValue("Import")!=null)
			pParams.add(TSqlDbNamedFactory.createParam("importDate",pShop.getFieldDateValue("Import")));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("importDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if(pShop.hasField("Export") && pShop.getFieldDateValue("Export")!=null)
			pParams.add(TSqlDbNamedFactory.createParam("exportDate",pShop.getFieldDateValue("Export")));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("exportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if(pShop.hasField("LastConfirmedExport") && pShop.getFieldDateValue("LastConfirmedExport")!=null)
			pParams.add(TSqlDbNamedFactory.createParam("lastConfirmedExportDate",pShop.getFieldDateValue("LastConfirmedExport")));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("lastConfirmedExportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		
		// IsCentralStore is 1 only when the field exists and is true. A missing field writes 0.
		if(pShop.hasField("IsCentralStore") && pShop.getFieldBooleanValue("IsCentralStore")==true)
			pParams.add(TSqlDbNamedFactory.createParam("IsCentralStore",1));
		else
			pParams.add(TSqlDbNamedFactory.createParam("IsCentralStore",0));
	}

	/**
	 * Same bindings as addUpdateParams, except that CustomerId is read without a hasField check,
	 * so inserts need that field present.
	 */
	private static void addParams(UdrStruct pShop, IUdrIdFactory pUdrIdFactory,ArrayList<ISqlDbStatementNamedParam> pParams) throws UdrException {
		
		pParams.add(TSqlDbNamedFactory.createParam("ShopType",			pShop.getFieldIntegerValue("ShopType")));
		pParams.add(TSqlDbNamedFactory.createParam("Name",				pShop.getFieldStringValue("Name")));
		pParams.add(TSqlDbNamedFactory.createParam("ShortName",			pShop.getFieldStringValue("ShortName")));
		pParams.add(TSqlDbNamedFactory.createParam("NIP",				pShop.getFieldStringValue("NIP")));
		pParams.add(TSqlDbNamedFactory.createParam("Number",			pShop.getFieldIntegerValue("Number")));
		pParams.add(TSqlDbNamedFactory.createParam("SerialNo",			pShop.getFieldStringValue("SerialNo")));

		if(!pShop.getFieldIdentifierValue("CustomerId").isNull())
			pParams.add(TSqlDbNamedFactory.createParam("CustomerId",pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("CustomerId"))));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		if(pShop.getFieldBooleanValue("IsDeleted"))
			pParams.add(TSqlDbNamedFactory.createParam("IsActive",0));
		if(!pShop.getFieldBooleanValue("IsDeleted"))
			pParams.add(TSqlDbNamedFactory.createParam("IsActive",1));

		if(pShop.hasField("GroupId"))
			pParams.add(TSqlDbNamedFactory.createParam("GroupId",pUdrIdFactory.getIntFromId(pShop.getFieldIdentifierValue("GroupId"))));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("GroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		if(pShop.hasField("Import") && pShop.getFieldDateValue("Import")!=null)
			pParams.add(TSqlDbNamedFactory.createParam("importDate",pShop.getFieldDateValue("Import")));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("importDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if(pShop.hasField("Export") && pShop.getFieldDateValue("Export")!=null)
			pParams.add(TSqlDbNamedFactory.createParam("exportDate",pShop.getFieldDateValue("Export")));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("exportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if(pShop.hasField("LastConfirmedExport") && pShop.getFieldDateValue("LastConfirmedExport")!=null)
			pParams.add(TSqlDbNamedFactory.createParam("lastConfirmedExportDate",pShop.getFieldDateValue("LastConfirmedExport")));
		else		
			pParams.add(TSqlDbNamedFactory.createNullParam("lastConfirmedExportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		
		if(pShop.hasField("IsCentralStore") && pShop.getFieldBooleanValue("IsCentralStore")==true)
			pParams.add(TSqlDbNamedFactory.createParam("IsCentralStore",1));
		else
			pParams.add(TSqlDbNamedFactory.createParam("IsCentralStore",0));
				
	}

	
	/**
	 * Turns the group of joined rows for one shop into one 17-value row. Scalar fields come from
	 * the first row, and every row contributes a category. isNewRow marks where a group ends, when
	 * the ShopId changes.
	 */
	private static class JShopVerticalConverter implements UdrVerticalConverter {
		IUdrIdFactory udrIdFactory;

		JShopVerticalConverter(IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}


		/**
		 * The positions 0 to 16 here must match the indexes convertRowList writes into. Some
		 * struct names differ from the columns: IsDeleted comes from IsActive, and Import, Export
		 * and LastConfirmedExport come from the date columns.
		 */
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap pInputColumnNames) {
			UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
			columnMap.put("ShopId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			columnMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			columnMap.put("Name", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
			columnMap.put("ShortName", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			columnMap.put("NIP", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
			columnMap.put("Number", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			columnMap.put("Creation", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			columnMap.put("LastUpdate", new TUdrColumnMapItem(7, UdrStruct.FieldType.DATE));
			columnMap.put("Categories", new TUdrColumnMapItem(8, UdrStruct.FieldType.TABLE));
			columnMap.put("GroupId",  new TUdrColumnMapItem(9, UdrStruct.FieldType.IDENTIFIER));
			columnMap.put("Import",  new TUdrColumnMapItem(10, UdrStruct.FieldType.DATE));
			columnMap.put("Export",  new TUdrColumnMapItem(11, UdrStruct.FieldType.DATE));
			columnMap.put("LastConfirmedExport",  new TUdrColumnMapItem(12, UdrStruct.FieldType.DATE));
			columnMap.put("SerialNo",  new TUdrColumnMapItem(13, UdrStruct.FieldType.STRING));
			columnMap.put("CustomerId",  new TUdrColumnMapItem(14, UdrStruct.FieldType.IDENTIFIER));
			columnMap.put("IsCentralStore",  new TUdrColumnMapItem(15, UdrStruct.FieldType.BOOLEAN));			
			columnMap.put("ShopType",  new TUdrColumnMapItem(16, UdrStruct.FieldType.INTEGER));			
			return columnMap;

		}

		@Override
		public Object[] convertRowList(final UdrRowConverter.UdrColumnMap pInputColumnNames, final ArrayList<Object[]> pInputValuesList) throws UdrException {


			// 17 slots, one for each entry of the column map above.
			Object[] values = new Object[17];		
			// Index 0 of the list is used for all Shop columns, because every row in a group
			// repeats them. Only the category columns differ from row to row.
			values[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pInputValuesList.get(0)[pInputColumnNames.get("ShopId").getColumnNumber()]));

			// The flag is inverted: an IsActive value of 0 becomes IsDeleted true and any other
			// number false. For example, "1" parses to 1, giving false. A null IsActive is also
			// treated as deleted.
			if(pInputValuesList.get(0)[pInputColumnNames.get("IsActive").getColumnNumber()] != null)
				values[1] = (TNumbersFactory.createNumber(((pInputValuesList.get(0)[pInputColumnNames.get("IsActive").getColumnNumber()]).toString()))).asInt() == 0 ? new Boolean(true) : new Boolean(false);
			else
				values[1] = new Boolean(true);

			values[2]  = (String) pInputValuesList.get(0)[pInputColumnNames.get("Name").getColumnNumber()];
			values[3]  = (String) pInputValuesList.get(0)[pInputColumnNames.get("ShortName").getColumnNumber()];
			values[4]  = (String) pInputValuesList.get(0)[pInputColumnNames.get("NIP").getColumnNumber()];
			values[5]  = (Integer) pInputValuesList.get(0)[pInputColumnNames.get("Number").getColumnNumber()];

			values[6] = (Date) pInputValuesList.get(0)[pInputColumnNames.get("Creation").getColumnNumber()];
			values[7] = (Date) pInputValuesList.get(0)[pInputColumnNames.get("LastUpdate").getColumnNumber()];


			TBaseUdrTable categoriesTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	
			// The map drops rows that produce the same key. HashMap key order is not defined, so
			// the order of the Categories table need not follow the query rows.
			Map<String, TBasicUdrStruct> categories = new HashMap<String, TBasicUdrStruct>();
			for(int i=0;i<pInputValuesList.size();i++)
			{	
				TBasicUdrStruct pdrCat = new TBasicUdrStruct();
				// Rows where either category column is null are skipped. A shop with no
				// categories, which comes back from the left join with nulls, therefore gets an
				// empty table.
				if((pInputValuesList.get(i)[pInputColumnNames.get("categoryId").getColumnNumber()] != null) && (pInputValuesList.get(i)[pInputColumnNames.get("categoryValueId").getColumnNumber()] != null))
				{
					
					// Both category ids are packed into CatVal, with the value id first and the
					// category id second. shopWrite relies on this order when it takes element 0.
					pdrCat.addIdentifierValue("CatVal", udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(pInputValuesList.get(i)[pInputColumnNames.get("CategoryValueId").getColumnNumber()]),UdrFactory.getKeyIdAsInt(pInputValuesList.get(i)[pInputColumnNames.get("CategoryId").getColumnNumber()])));
					pdrCat.addIdentifierValue("Cat", udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pInputValuesList.get(i)[pInputColumnNames.get("categoryId").getColumnNumber()])));
					categories.put(pdrCat.getFieldIdentifierValue("CatVal").toString()+ pdrCat.getFieldIdentifierValue("CatVal").toString(), pdrCat);
				}
			}
			
			for(Object udt : categories.keySet()){
				categoriesTable.addElement(categories.get(udt));
			}
			
			values[8]   = categoriesTable;			
		

			// When the GroupId column is null, slot 9 stays null.
			if(pInputValuesList.get(0)[pInputColumnNames.get("GroupId").getColumnNumber()] != null)
				values[9] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pInputValuesList.get(0)[pInputColumnNames.get("GroupId").getColumnNumber()]));							
			
			if(pInputValuesList.get(0)[pInputColumnNames.get("CzasImportuKK").getColumnNumber()] != null)
				values[10] = (Date) pInputValuesList.get(0)[pInputColumnNames.get("CzasImportuKK").getColumnNumber()];			
			
			if(pInputValuesList.get(0)[pInputColumnNames.get("CzasEksportuKK").getColumnNumber()] != null)
				values[11] = (Date) pInputValuesList.get(0)[pInputColumnNames.get("CzasEksportuKK").getColumnNumber()];						
			
			if(pInputValuesList.get(0)[pInputColumnNames.get("CzasPotwEksportuKK").getColumnNumber()] != null)
				values[12] = (Date) pInputValuesList.get(0)[pInputColumnNames.get("CzasPotwEksportuKK").getColumnNumber()];														
			
			 values[13]  = (String) pInputValuesList.get(0)[pInputColumnNames.get("SerialNo").getColumnNumber()];
			
			// A null column gives a null identifier object rather than a Java null. This is what
			// lets addParams call isNull on CustomerId.
			if(pInputValuesList.get(0)[pInputColumnNames.get("CustomerId").getColumnNumber()] != null)
				values[14] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pInputValuesList.get(0)[pInputColumnNames.get("CustomerId").getColumnNumber()]));
			else
				values[14] = udrIdFactory.createNullIdentifier();
			
			// Any nonzero number means true. A zero or a null column gives false.
			if(pInputValuesList.get(0)[pInputColumnNames.get("IsCentralStore").getColumnNumber()] != null)
				values[15] = (TNumbersFactory.createNumber(((pInputValuesList.get(0)[pInputColumnNames.get("IsCentralStore").getColumnNumber()]).toString()))).asInt() == 0 ? new Boolean(false) : new Boolean(true);
			else
				values[15] = new Boolean(false);						

			// A null ShopType becomes 0, which getShopTypeByInt maps to PC_MARKET.
			if(pInputValuesList.get(0)[pInputColumnNames.get("ShopType").getColumnNumber()]!= null)
				values[16]  = (Integer) pInputValuesList.get(0)[pInputColumnNames.get("ShopType").getColumnNumber()];
			else
				values[16]  = 0;
			
			return values;

		}


		/**
		 * Compares ShopId only between adjacent rows. Input must be grouped by ShopId, or a shop
		 * whose rows are interleaved with another's would yield more than one struct.
		 */
		@Override
		public boolean isNewRow(final UdrRowConverter.UdrColumnMap pInputColumnNames, final Object[] pCurrentRow, final Object[] pNextRow) {
			UdrRowConverter.UdrColumnMapItem col = pInputColumnNames.get("ShopId");

			if(UdrFactory.getKeyIdAsInt(pCurrentRow[col.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(pNextRow[col.getColumnNumber()])) return true;

			return false;
		}

	}

	/**
	 * Single-column converter used by shopWrite's existence probe. It exposes the LastUpdate
	 * column as a date field.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter {

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap pInputColumnNames) {
			UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
			columnMap.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
			return columnMap;

		}

		@Override
		public Object[] convertRow(final UdrRowConverter.UdrColumnMap pInputColumnNames, final Object[] pInputValues) throws UdrException {

			Object[] values = new Object[1];  
			values[0] = (Date) pInputValues[pInputColumnNames.get("LastUpdate").getColumnNumber()];

			return values;
		}

	}
	
	/**
	 * Wraps a DbFactory.HelperDbConfig built for one shop id, with the strings "ShopConfig" and
	 * "ShopId". Every read and write of IsFullNextExport goes through it.
	 */
	private static class JShopConfigParamControler {
		DbFactory.HelperDbConfig helperDbConfig = null;

		private JShopConfigParamControler(UdrIdentifier shopId, IUdrIdFactory pUdrIdFactory, ISqlDbResource pInternalResource){
			helperDbConfig = new DbFactory.HelperDbConfig(shopId, pUdrIdFactory, pInternalResource, "ShopConfig", "ShopId");
		}

		/**
		 * Always returns a struct with IsFullNextExport. It is false unless the stored value was
		 * read successfully as true, and failures are printed but never rethrown.
		 */
		private UdrStruct readUdrStructFromConfig(){
			boolean isFullNextExport = false;

			try {
				isFullNextExport = helperDbConfig.readParamAsBoolean("ExportConfig", "IsFullNextExport");
			} catch (ESqlDbException e) {
				e.printStackTrace();
				try {
					// After a read ESqlDbException, false is written for this shop. Failures of
					// this write are ignored, so the read result stays false either way.
					helperDbConfig.writeParam("ExportConfig", "IsFullNextExport", false);
				} catch (ESqlDbException | UdrException | EDbNoneTransactionException e1) {
				}
			} catch (UdrException e) {
				e.printStackTrace();
			}

			TBasicUdrStruct initData = new TBasicUdrStruct();

			try {
				initData.addBooleanValue("IsFullNextExport", isFullNextExport);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return initData;
		}

		/**
		 * Writes only when the struct carries IsFullNextExport. Otherwise the stored value is
		 * kept.
		 */
		private void writeUdrStructToConfig(UdrStruct pShop) throws ESqlDbException, UdrException, EDbNoneTransactionException{
			if (pShop.hasField("IsFullNextExport")) {
				helperDbConfig.writeParam("ExportConfig", "IsFullNextExport", pShop.getFieldBooleanValue("IsFullNextExport"));
			}
		} 
	}

	/**
	 * ORDER BY GroupId puts the lowest central-store group id in the first row.
	 */
	public static String selectShopGroupIdOfCentralStore(){
		return "SELECT GroupId FROM ShopGroup WHERE IsCentralStore = 1 ORDER BY GroupId";
	}

	public static String selectMinShopGroupId(){
		return "SELECT MIN(GroupId) AS GroupId FROM ShopGroup ";
	}


	/**
	 * Tries the central-store group first. If that read throws ESqlDbException, it falls back to
	 * the smallest GroupId in ShopGroup. It returns null when the fallback yields no value or also
	 * fails. UdrException from reading the field still propagates to the caller.
	 */
	public static UdrIdentifier getShopGroupIdOfCentralStore(final ISqlDbResource pInternalResource, boolean releaseConnection, final IUdrIdFactory pUdrIdFactory)  throws UdrException{
		UdrStruct result = null;
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		try{
			result = TSqlDbNamedFactory.readStructWithRowConv(pInternalResource, selectShopGroupIdOfCentralStore(), params, null, "", false);
			return pUdrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(result.getFieldObjectValue("GroupId")));
		} catch (ESqlDbException e) {
			try {
				result = TSqlDbNamedFactory.readStructWithRowConv(pInternalResource, selectMinShopGroupId(), params, null, "", false);
				// MIN over an empty table gives one row with a null GroupId, which is why the
				// value is checked as well as the struct.
				if(result == null || result.getFieldObjectValue("GroupId") == null) return null;
				return pUdrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(result.getFieldObjectValue("GroupId")));
			} catch (ESqlDbException e1) {
			}
		} finally{
			if (releaseConnection) {
				pInternalResource.release();
			}
		}
		return null;
	}
	
	public static String selectMaxShopNumber() {
		return "SELECT Max(Number) AS Number from Shop ";
	}
	
	/**
	 * Builds the single LastUpdate parameter for readIdQuerySinceLastUpdate.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime pLastUpdate){
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add(TSqlDbNamedFactory.createParam("LastUpdate", pLastUpdate));
		return params;
	}
	
	/**
	 * Counts Shop rows updated at or after :LastUpdate, returning the count under the alias Ile.
	 */
	private static String getCountSelectSindLastUpdate(){
		return "Select Count(*) as Ile From Shop Where LastUpdate>=:LastUpdate";
	}	
	
	/**
	 * Counts the shops changed since pLastUpdate. The converter maps column Ile into integer field
	 * Count, which is returned. The resource is released in finally in every case.
	 */
	static int categoryCountSinceLastUpdate(final ISqlDbResource pInternalResource, final IDateTime pLastUpdate) throws EDbControllerExceptionKK20{
		// Read before the try so it can be included in the error messages.
		String lModulName = pInternalResource.getDbControllerDescription();
		try	{
			return TSqlDbNamedFactory.readStructWithRowConv(pInternalResource, getCountSelectSindLastUpdate(), TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", pLastUpdate),
					TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true).getFieldIntegerValue("Count");
		} catch (UdrException e)	{
			throw new EDbControllerExceptionKK20("[TSqlDbNamedFactoryCategory:categoryCountSinceLastUpdate]" + lModulName + "Wystąpił błąd przy odczycie ilości kategorii w bazie" );
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("[TSqlDbNamedFactoryCategory:categoryCountSinceLastUpdate]" + lModulName + "Wystąpił błąd przy odczycie ilości kategorii w bazie" );
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Per-shop import times, ordered by shop id. Because the row converter is null, the column
	 * aliases given in the query are the names the rows expose to the caller.
	 */
	public static UdrClosableIterator readLastImportDates(final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		final ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		
		final String query = " SELECT shop.shopid AS sklepid, " + 
				             "        shop.number AS nrsklepu, " +
				             "        shop.czasimportusprzedazy AS czasimportusprzedazy, " +
				             "        shop.czasimportudostaw AS czasimportudostaw " + 
				             " FROM shop " + 
				             " ORDER BY sklepid";
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(pInternalResource, query, params, null, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Per-shop times of the last export, shaped like readLastImportDates with the same aliases for
	 * id and number.
	 */
	public static UdrClosableIterator readLastKKExportDates(final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		final ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		
		final String query = " SELECT shop.shopid AS sklepid, " + 
				             "        shop.number AS nrsklepu, " +
				             "        shop.czaseksportukk AS czaseksportukk " +
				             "FROM shop  " + 
				             "ORDER BY sklepid";
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(pInternalResource, query, params, null, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Per-shop import identification settings, including the IdentyfikatorTowaru and
	 * IdentyfikatorKontrahenta values that inserts set to 1 and setShopImportConfig changes.
	 */
	public static UdrClosableIterator readShopImportConfig(final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		final ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		
		final String query = "SELECT shopid as SklepID, number as NrSklepu, name as Nazwa, shortname as NazwaSkrocona, IdentyfikatorTowaru, IdentyfikatorKontrahenta FROM shop ORDER BY SklepID";
		
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(pInternalResource, query, params, null, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(), e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * The SQL is parsed into a statement first and then run through writePrepared. Data receives
	 * iDateTime and SklepID the shop id.
	 */
	public static void setSprzedazImportDate(int shopID, IDateTime iDateTime, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = " UPDATE shop " + 
							   "SET czasimportusprzedazy = :Data " +
					           "WHERE shopid = :SklepID";
			ISqlDbStatement statement = TSqlDbNamedFactory.analizeSqlStatement(sql);
			
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("Data", iDateTime));
			params.add(TSqlDbNamedFactory.createParam("SklepID", shopID));
			
			TSqlDbNamedFactory.writePrepared(pInternalResource, statement, params, "", false, true);
			
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas zapisu daty importu sprzedaży", e);
		} finally {
			pInternalResource.release();
		}
	}
	
	/**
	 * Same flow as setSprzedazImportDate, but it writes the czasimportudostaw column.
	 */
	public static void setDostawaImportDate(int shopID, IDateTime iDateTime, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = " UPDATE shop " + 
							   "SET czasimportudostaw = :Data " +
					           "WHERE shopid = :SklepID";
			ISqlDbStatement statement = TSqlDbNamedFactory.analizeSqlStatement(sql);
			
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("Data", iDateTime));
			params.add(TSqlDbNamedFactory.createParam("SklepID", shopID));
			
			TSqlDbNamedFactory.writePrepared(pInternalResource, statement, params, "", false, true);
			
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas zapisu daty importu dostaw", e);
		} finally {
			pInternalResource.release();
		}	
	}
	
	/**
	 * pImportDate is bound as given, with no null branch, unlike the export setters below, which
	 * bind a typed TIMESTAMP null.
	 */
	public static void setLastKKImportDate(final int pShopId, final IDateTime pImportDate, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = "UPDATE Shop SET CzasImportuKK=:dataimportu WHERE ShopId=:shopId";

			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dataimportu", pImportDate));
			params.add(TSqlDbNamedFactory.createParam("shopId", pShopId));

			TSqlDbNamedFactory.write(pInternalResource, sql, params, "", true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas zapisu daty importu z formatu KK.", e);
		} finally {
			pInternalResource.release();
		}		
	}
	
	/**
	 * A null pExportDate clears CzasEksportuKK through a typed TIMESTAMP null parameter.
	 */
	public static void setLastKKExportDate(final int pShopId, final IDateTime pExportDate, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = "UPDATE Shop SET CzasEksportuKK=:dataeksportu WHERE ShopId=:shopId";

			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			if(pExportDate != null)
				params.add(TSqlDbNamedFactory.createParam("dataeksportu", pExportDate));
			else
				params.add(TSqlDbNamedFactory.createNullParam("dataeksportu", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
			params.add(TSqlDbNamedFactory.createParam("shopId", pShopId));

			TSqlDbNamedFactory.write(pInternalResource, sql, params, "", true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas zapisu daty eksportu do formatu KK.", e);
		} finally {
			pInternalResource.release();
		}		
	}
	
	/**
	 * Like setLastKKExportDate, but for CzasPotwEksportuKK. A null date clears the column.
	 */
	public static void setLastVerifiedKKExportDate(final int pShopId, final IDateTime pVerifiedExportDate, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = "UPDATE Shop SET CzasPotwEksportuKK=:datapotwierdzona WHERE ShopId=:shopId";

			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			if(pVerifiedExportDate != null)
				params.add(TSqlDbNamedFactory.createParam("datapotwierdzona", pVerifiedExportDate));
			else
				params.add(TSqlDbNamedFactory.createNullParam("datapotwierdzona", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
			params.add(TSqlDbNamedFactory.createParam("shopId", pShopId));

			TSqlDbNamedFactory.write(pInternalResource, sql, params, "", true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas zapisu daty potwierdzonego eksportu do formatu KK.", e);
		} finally {
			pInternalResource.release();
		}		
	}

	/**
	 * Reads the three date columns for one shop through readStructOrNullWithRowConv with a null
	 * row converter, so the field names are the selected column names.
	 */
	public static UdrStruct getKKImportExportDates(final int pShopId, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = "SELECT CzasImportuKK, CzasEksportuKK, CzasPotwEksportuKK FROM Shop WHERE ShopId=:shopId";

			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("shopId", pShopId));

			return TSqlDbNamedFactory.readStructOrNullWithRowConv(pInternalResource, sql, params, null, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas odczytu dat importu/eksportu z formatu KK 2.0.", e);
		} finally {
			pInternalResource.release();
		}
	}

	/**
	 * Replaces both import identification values for one shop, using the same prepare-then-write
	 * flow as the date setters above.
	 */
	public static void setShopImportConfig(int pShopID, int pIdentyfikatorTowaru, int pIdentyfikatorKontrahenta, final ISqlDbResource pInternalResource) throws EDbControllerExceptionKK20 {
		try {
			final String sql = "UPDATE Shop SET IdentyfikatorTowaru=:IdentyfikatorTowaru, IdentyfikatorKontrahenta=:IdentyfikatorKontrahenta WHERE ShopID=:SklepID";
			ISqlDbStatement statement = TSqlDbNamedFactory.analizeSqlStatement(sql);
			
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("IdentyfikatorTowaru", pIdentyfikatorTowaru));
			params.add(TSqlDbNamedFactory.createParam("IdentyfikatorKontrahenta", pIdentyfikatorKontrahenta));
			params.add(TSqlDbNamedFactory.createParam("SklepID", pShopID));
			
			TSqlDbNamedFactory.writePrepared(pInternalResource, statement, params, "", false, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerExceptionKK20("Błąd podczas zapisu identyfikacji towarów i kontrahentów dla importu", e);
		} finally {
			pInternalResource.release();
		}	
	}
	
	/**
	 * Maps both failures of startTransaction to EDbNoneTransactionException, so callers handle a
	 * single checked type.
	 */
	private static void locStartTransaction(final ISqlDbResource pInternalResource) throws EDbNoneTransactionException{
		try {
			pInternalResource.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e );
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e );
		}

	}

	/**
	 * A failed commit is rolled back and thrown to the caller as an unchecked exception.
	 */
	private static void locCommitTransaction(final ISqlDbResource pInternalResource) {
		try {
			pInternalResource.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			// The rollback runs before the throw, so a failed commit does not leave the
			// transaction open on the resource.
			locRollbackTransaction(pInternalResource);
			// The exception is unchecked, so the ESqlDbException catches in shopWrite and
			// shopRestoreById do not intercept it, though their finally blocks still run.
			throw new IllegalStateException("Błąd zatwierdzenia transakcji: " + e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
			locRollbackTransaction(pInternalResource);
			throw new IllegalStateException("Błąd zatwierdzenia transakcji: " + e.getMessage(), e);
		}		
	}

	/**
	 * Errors are only printed, and the method never throws. This lets it be called from catch
	 * blocks without replacing the exception being handled.
	 */
	private static void locRollbackTransaction(final ISqlDbResource pInternalResource) {
		try {
			pInternalResource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}		
	}
}
