/*
 * Reads and writes price lists (tariffs), their product prices, and their shop and shop-group
 * assignments in the Tariff, TariffProducts, TariffShops and TariffShopGroups tables. Private
 * helpers return SQL text with named placeholders, often built by appending a WHERE clause or a
 * closing ",getdate(),getdate())" to a shared prefix. Public methods bind parameters and run that
 * text through TSqlDbNamedFactory. Rows come back as UdrStruct values shaped by the private row
 * converters at the bottom. Write methods open a transaction with locStartTransaction and end it
 * with locCommitTransaction or locRollbackTransaction, and many methods release the shared
 * ISqlDbResource in a finally block when autoRelease is set.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * All members are static, so each call works only on the ISqlDbResource passed in. The write
 * methods rely on that resource for the transaction they open.
 */
public class TDbLibTariff {

	/**
	 * One name serves as the Tariff key column, the :TariffId placeholder and the UDR field key,
	 * so this constant keeps struct fields and SQL parameters aligned.
	 */
	private static final String TARIFF_ID = "TariffId";

	/**
	 * TariffType value 0. The TariffType=0 filters in getSelectForReadingCategorySinceLastUpdate
	 * and readTariffPricePlanForPcPosDataExchange write the literal 0 instead of this constant, so
	 * the two have to be kept equal by hand.
	 */
	public static final int PROMOCJA = 0; /* tariffType */

	/**
	 * TariffType value marking the basic price list of a shop group. tariffWrite compares the Type
	 * field against it, and tariffInsertByShopGroupUdr writes the same value.
	 */
	public static final int CENNIK_PODSTAWOWY = 1; /* tariffType */

	private static int NORMAL_TARIFF_TYPE = 0;
	/**
	 * Concatenated into the text of readMainTariffIdQuery and readMainTariffQueryByShopGroupId, so
	 * it reaches the SQL as a literal rather than as a bound parameter. Its value 1 equals
	 * CENNIK_PODSTAWOWY, the type that tariffInsertByShopGroupUdr writes.
	 */
	private static int MAIN_TARIFF_TYPE = 1;

	/*****************************************************************************************************
	 * 
	 * SELECT
	 * 
	 *****************************************************************************************************/

	private static String selectQuery() {
		// JTariffConverter matches these columns by name and renames TariffType, TariffStart and
		// TariffEnd to Type, Start and End in the struct. Creation is selected, but that converter
		// copies no Creation field. The trailing space lets callers append WHERE or ORDER BY
		// directly.
		return 	"SELECT Tariff.TariffId,Tariff.ShopGroupId,Tariff.Name,Tariff.IsActive,Tariff.TariffType,Tariff.TariffStart,Tariff.TariffEnd,Tariff.Priority,Tariff.Description,Tariff.LastUpdate,Tariff.Creation  FROM Tariff ";
	}

	private static String selectTariffShopsQuery() {
		// ShopId is aliased to Id, the same alias the shop-group query gives GroupId. Both kinds
		// of assignment row therefore share one column set and can go through
		// JTariffShopAndShopGroupConverter.
		return 	"SELECT TariffShops.TariffId,TariffShops.IsActive,TariffShops.ShopId as Id,TariffShops.LastUpdate,TariffShops.Creation  FROM TariffShops ";
	}

	private static String selectTariffShopGroupsQuery() {
		return 	"SELECT TariffShopGroups.TariffId,TariffShopGroups.IsActive,TariffShopGroups.GroupId as Id,TariffShopGroups.LastUpdate,TariffShopGroups.Creation  FROM TariffShopGroups ";
	}

	private static String selectTariffProductsQuery() {
		return 	"SELECT TariffProducts.TariffId,TariffProducts.ProductId,TariffProducts.IsActive,TariffProducts.BuyPrice,TariffProducts.SellPrice,TariffProducts.LastUpdate,TariffProducts.Creation  FROM TariffProducts ";
	}
	
	private static String readTariffProductsQuery() {
		// Narrows the rows to one tariff. readTariffSingleProductQuery appends an AND clause to
		// this text, so the WHERE must remain the last part here.
		return 	selectTariffProductsQuery() + " WHERE TariffProducts.TariffId=:TariffId";
	}

	private static String readTariffSingleProductQuery() {
		return 	readTariffProductsQuery() + " AND TariffProducts.ProductId=:ProductId";
	}
	
	private static String readTariffProductByProductAndShopIdQuery() {
		// Finds the product's price in the tariffs of the shop group that contains the given shop,
		// joining Shop to ShopGroup to Tariff. No TariffType filter is applied, so if a group has
		// several tariffs holding the product, more than one row can match.
		// readTariffProductByProductAndShopId reads the result as a single struct.
		return 	"SELECT TariffProducts.TariffId,TariffProducts.ProductId,TariffProducts.IsActive,TariffProducts.BuyPrice,TariffProducts.SellPrice, TariffProducts.LastUpdate,TariffProducts.Creation  " +
			   	"FROM TariffProducts, Tariff T, ShopGroup SG, Shop S " +
			   	"WHERE TariffProducts.TariffId=T.TariffId AND SG.GroupId=S.GroupId AND S.ShopId=:ShopId AND T.ShopGroupId=SG.GroupId AND TariffProducts.ProductId=:ProductId";
	}

	private static String readTariffShopsQuery() {
		return 	selectTariffShopsQuery() + " WHERE TariffShops.TariffId=:TariffId";
	}

	private static String readTariffShopGroupsQuery() {
		return 	selectTariffShopGroupsQuery() + " WHERE TariffShopGroups.TariffId=:TariffId";
	}

	private static String readIdQuery() {
		// The trailing space is required, because readIdQuerySinceLastUpdate appends "WHERE" with
		// no leading space.
		return 	"SELECT TariffId,ShopGroupId FROM Tariff ";
	}

	private static String readMainTariffIdQuery() {
		return 	"SELECT TariffId,ShopGroupId FROM Tariff WHERE Tariff.TariffType=" + MAIN_TARIFF_TYPE;
	}
	
	private static String readIdQuerySinceLastUpdate() {
		// Uses >=, so a tariff stamped exactly at the given moment is returned again. For example,
		// last = 10:00:00 matches a row updated at 10:00:00.
		return readIdQuery() + "WHERE LastUpdate>=:LastUpdate";
	}	

	private static String readQuery() {
		return 	selectQuery() + " WHERE Tariff.TariffId=:TariffId";
	}

	/**
	 * Selects the main tariff of one group, meaning TariffType equal to MAIN_TARIFF_TYPE.
	 * writeProductShopGroupToMainTariff reaches it through tariffMainReadByShopGroupId to learn
	 * which TariffId receives a product price.
	 */
	private static String readMainTariffQueryByShopGroupId() {
		return 	selectQuery() + 
				" WHERE Tariff.TariffType=" + MAIN_TARIFF_TYPE + 
				" AND Tariff.ShopGroupId=:ShopGroupId";
	}

	private static String readAllOrderByIdQuery() {
		return 	selectQuery() + " order by Tariff.TariffId";
	}

	/*****************************************************************************************************
	 * 
	 * UPDATE
	 * 
	 *****************************************************************************************************/

	private static String updateTariffQuery() {
		// Carries no WHERE clause. Every caller appends the LastUpdate or Creation assignments and
		// WHERE TariffId=:TariffId, and the appended text must start with a comma because it
		// continues the SET list.
		return 	"UPDATE Tariff SET Name=:Name,ShopGroupId=:ShopGroupId,IsActive=:IsActive,TariffType=:TariffType,TariffStart=:TariffStart,TariffEnd=:TariffEnd,Priority=:Priority,Description=:Description";
	}

	private static String updateTariffNowDateQuery() {
		return 	updateTariffQuery() + " ,LastUpdate=getdate() WHERE TariffId=:TariffId";
	}

	private static String updateTariffProductQuery() {
		return 	"UPDATE TariffProducts SET BuyPrice=:BuyPrice,SellPrice=:SellPrice,IsActive=:IsActive";
	}
	
	private static String updateTariffProductQueryWithoutSellPrice() {
		return 	"UPDATE TariffProducts SET BuyPrice=:BuyPrice,IsActive=:IsActive";
	}

	private static String updateTariffProductQueryWithoutBuyPrice() {
		return 	"UPDATE TariffProducts SET SellPrice=:SellPrice,IsActive=:IsActive";
	}
	
	/**
	 * Touches only the tariff header timestamp. writeProductShopGroupToMainTariff runs it after
	 * changing a product row, so readers that select tariffs by LastUpdate see the tariff as
	 * changed.
	 */
	private static String updateTariffLastUpdate() {
		return 	"UPDATE Tariff SET LastUpdate=getDate() where TariffId=:TariffId";
	}
	
	private static String updateTariffProductQueryWithoutBuySellPrice() {
		return 	"UPDATE TariffProducts SET IsActive=:IsActive";
	}
	
	/**
	 * Chooses among four SET lists so that a price the caller has no value for is left out and
	 * keeps its stored value. The flags must agree with the parameters actually bound. For
	 * example, sellPriceMissing=true and buyPriceMissing=false gives SET
	 * BuyPrice=:BuyPrice,IsActive=:IsActive,LastUpdate=getdate() WHERE TariffId=:TariffId AND
	 * ProductId=:ProductId.
	 */
	private static String updateTariffProductNowDateQuery(boolean sellPriceMissing, boolean buyPriceMissing) {
		if(sellPriceMissing && buyPriceMissing){
			return 	updateTariffProductQueryWithoutBuySellPrice() +
					" LastUpdate=getdate() WHERE TariffId=:TariffId AND ProductId=:ProductId";
		}
		if(sellPriceMissing){
			return 	updateTariffProductQueryWithoutSellPrice() +
					",LastUpdate=getdate() WHERE TariffId=:TariffId AND ProductId=:ProductId";
		}
		if(buyPriceMissing){
			return 	updateTariffProductQueryWithoutBuyPrice() +
					",LastUpdate=getdate() WHERE TariffId=:TariffId AND ProductId=:ProductId";
		}
		return 	updateTariffProductQuery() +
				" ,LastUpdate=getdate() WHERE TariffId=:TariffId AND ProductId=:ProductId";
	}

	/**
	 * With regenerate, the LastUpdate placeholder takes the timestamp carried in the incoming
	 * struct, as tariffWrite does for REGENERATEDATABASE; otherwise the server clock sets it.
	 * Creation comes from the parameter in both forms.
	 */
	private static String updateTariffWithDateQuery(boolean regenerate) {
		if(regenerate){
			return 	updateTariffQuery() + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE TariffId=:TariffId";
		}else{
			return 	updateTariffQuery() + ",Creation=:Creation,LastUpdate=getDate() WHERE TariffId=:TariffId";
		}
	}
	
	/*****************************************************************************************************
	 * 
	 * INSERT
	 * 
	 *****************************************************************************************************/

	private static String insertTariffQuery() {
		// TariffId is not listed, so the database assigns it. tariffWrite and
		// tariffInsertByShopGroupUdr use the value returned by TSqlDbNamedFactory.write as the new
		// TariffId. The VALUES list is left open for insertTariffNowDateQuery to close.
		return 	"INSERT INTO Tariff(ShopGroupId,Name,IsActive,TariffType,TariffStart,TariffEnd,Priority,Description,Creation,LastUpdate) " +
	            "VALUES(:ShopGroupId,:Name,:IsActive,:TariffType,:TariffStart,:TariffEnd,:Priority,:Description";
		}

	private static String insertTariffNowDateQuery() {
		return 	insertTariffQuery() +
				",getdate(),getdate())";
	}

	private static String insertTariffProductQuery() {
		// IsActive is written as the literal 1. A product row inserted through any of these four
		// statements therefore starts active, whatever IsActive parameter the caller binds.
		return 	"INSERT INTO TariffProducts(TariffId,ProductId,SellPrice,BuyPrice,IsActive,Creation,LastUpdate) " +
				"VALUES(:TariffId,:ProductId,:SellPrice,:BuyPrice,1";
	}
	
	private static String insertTariffProductQueryWithoutSellPrice() {
		return 	"INSERT INTO TariffProducts(TariffId,ProductId,BuyPrice,IsActive,Creation,LastUpdate) " +
				"VALUES(:TariffId,:ProductId,:BuyPrice,1";
	}
	
	private static String insertTariffProductQueryWithoutBuyPrice() {
		return 	"INSERT INTO TariffProducts(TariffId,ProductId,SellPrice,IsActive,Creation,LastUpdate) " +
				"VALUES(:TariffId,:ProductId,:SellPrice,1";
	}
	
	private static String insertTariffProductQueryWithoutBuySellPrice() {
		return 	"INSERT INTO TariffProducts(TariffId,ProductId,IsActive,Creation,LastUpdate) " +
				"VALUES(:TariffId,:ProductId,1";
	}

	/**
	 * Makes the same four-way choice as updateTariffProductNowDateQuery. A price left out of the
	 * column list is not written by this statement, and both dates come from the server clock.
	 */
	private static String insertTariffProductNowDateQuery(boolean sellPriceMissing, boolean buyPriceMissing) {
		if(sellPriceMissing && buyPriceMissing){
			return insertTariffProductQueryWithoutBuySellPrice() + ",getdate(),getdate())";
		}
		if(sellPriceMissing){
			return insertTariffProductQueryWithoutSellPrice() + ",getdate(),getdate())";
		}
		
		if(buyPriceMissing){
			return insertTariffProductQueryWithoutBuyPrice() + ",getdate(),getdate())";
		}
		return insertTariffProductQuery() + ",getdate(),getdate())";
	}
	
	/**
	 * Unlike the product inserts, IsActive comes from the :IsActive parameter, so callers must
	 * bind it. tariffWrite and tariffInsertByShopGroupUdr bind 1 or 0 from the row's IsActive
	 * flag.
	 */
	private static String insertTariffShopQuery() {
		return 	"INSERT INTO TariffShops(TariffId,ShopId,IsActive,Creation,LastUpdate) " +
				"VALUES(:TariffId,:ShopId,:IsActive";
	}

	private static String insertTariffShopNowDateQuery() {
		return 	insertTariffShopQuery() +
				",getdate(),getdate())";
	}

	private static String insertTariffShopGroupQuery() {
		return 	"INSERT INTO TariffShopGroups(TariffId,GroupId,IsActive,Creation,LastUpdate) " +
				"VALUES(:TariffId,:GroupId,:IsActive";
	}

	private static String insertTariffShopGroupNowDateQuery() {
		return 	insertTariffShopGroupQuery() +
				",getdate(),getdate())";
	}
	
	/**
	 * Names TariffId explicitly, so the row keeps the id carried in the incoming struct.
	 * tariffWrite may prefix this with SET IDENTITY_INSERT Tariff ON, which SQL Server needs
	 * before it accepts an explicit value for an identity column.
	 */
	private static String insertTariffWithIdQuery() {
		return 	"INSERT INTO Tariff(TariffId,Name,ShopGroupId,IsActive,TariffType,TariffStart,TariffEnd,Priority,Description,Creation,LastUpdate) " +
	            "VALUES(:TariffId,:Name,:ShopGroupId,:IsActive,:TariffType,:TariffStart,:TariffEnd,:Priority,:Description";
		}

	/**
	 * regenerate=false leaves LastUpdate to getDate(). regenerate=true binds :LastUpdate as well,
	 * which is why tariffWrite adds a LastUpdate parameter only in that case.
	 */
	private static String insertTariffWithIdWithDateQuery(boolean regenerate) {
		if(regenerate){
			return 	insertTariffWithIdQuery() +
					",:Creation,:LastUpdate)";
		}else{
			return 	insertTariffWithIdQuery() +
					",:Creation,getDate())";
		}
	}		

	/**
	 * Changes only IsActive and LastUpdate, so assignment rows are switched off rather than
	 * deleted.
	 */
	private static String updateTariffShopQuery() {
		return 	"UPDATE TariffShops SET IsActive=:IsActive";
	}

	private static String updateTariffShopNowDateQuery() {
		return 	updateTariffShopQuery() +
				" ,LastUpdate=getdate() WHERE TariffId=:TariffId AND ShopId=:ShopId";
	}

	private static String updateTariffShopGroupQuery() {
		return 	"UPDATE TariffShopGroups SET IsActive=:IsActive";
	}

	private static String updateTariffShopGroupNowDateQuery() {
		return 	updateTariffShopGroupQuery() +
				" ,LastUpdate=getdate() WHERE TariffId=:TariffId AND GroupId=:GroupId";
	}	

	/*****************************************************************************************************
	 * 
	 * DELETE
	 * 
	 *****************************************************************************************************/

	private static String getIsTariff() {
		// Existence probe used by tariffWrite. A row means update, a failed read is taken as
		// absence, and the returned LastUpdate drives the REGENERATEDATABASE comparison.
		return 	"Select LastUpdate FROM Tariff WHERE TariffId=:TariffId";
	}

	private static String deleteTariffQuery() {
		// Marks the tariff inactive instead of deleting it, and restoreTariffQuery sets the flag
		// back. Product and assignment rows are not touched. LastUpdate is bumped, so readers that
		// select by LastUpdate pick up the change.
		return 	"UPDATE Tariff SET IsActive=0,LastUpdate=getdate() WHERE TariffId=:TariffId";
	}
	
	private static String restoreTariffQuery() {
		return 	"UPDATE Tariff SET IsActive=1,LastUpdate=getdate() WHERE TariffId=:TariffId";
	}

	private static String deleteTariffProductQuery() {
		// Removes one product row outright, in contrast to the tariff-level delete, which only
		// clears IsActive.
		return 	"DELETE FROM TariffProducts WHERE TariffId=:TariffId AND ProductId=:ProductId";
	}
	
	private static String selectTariffNameListThatHaveProduct() {
		// Lists the names of active, not yet ended tariffs of one shop group that contain the
		// product. TariffType 1, the basic price list type, is excluded.
		return "SELECT Name From Tariff T, TariffProducts TP " +
		"WHERE T.TariffId = TP.TariffId " +
		"AND T.IsActive=1 " +
		"AND T.TariffEnd>getdate() " +
		"AND TP.ProductId=:ProductId " +
		"AND ShopGroupId=:ShopGroupId " +
		"AND T.TariffType<>1";
	}

	/**
	 * Builds one numbered placeholder per product so the IN list matches the parameters bound in
	 * readTariffNameListThatHaveProducts. For example, prodCount=3 ends the query with
	 * "in(:ProductId0,:ProductId1,:ProductId2)".
	 */
	private static String selectTariffNameListThatHaveProducts(int prodCount){
		String query = "SELECT Name From Tariff T, TariffProducts TP " +
		"WHERE T.TariffId = TP.TariffId " +
		"AND T.IsActive=1 " +
		"AND T.TariffEnd>getdate() " +
		"AND ShopGroupId=:ShopGroupId " +
		"AND T.TariffType<>1 " +
		"AND TP.ProductId in(";
		for(int i = 0; i < prodCount; i++){
			if(i != 0){
				query += ",";
			}
			query += ":ProductId" + i;
		}
		query += ")";
		return query;
	}

	private static String selectProductsFromMainTariffWithShopIdByLastUpdate(){
		// Joins each changed product price of a type-1 tariff with every shop of that tariff's
		// group, so one price row yields one result row per shop. Products of ArticleType 1 are
		// left out. Both the tariff and the product row must be newer than the given moment, which
		// is bound twice, as LastUpdate1 and LastUpdate2.
		return "Select TP.*,S.ShopId from Tariff T,TariffProducts TP, Shop S,Product P " +
		"WHERE P.ProductId=TP.ProductId and P.ArticleType<>1 " +
		"AND T.ShopGroupId = S.GroupId " +
		"and T.TariffType=1 " +
		"and T.TariffId=Tp.TariffId " +
		"and T.LastUpdate>:LastUpdate1 " + 
		"and TP.LastUpdate>:LastUpdate2";
	}
	
	/**
	 * Binds last to both placeholders. JTariffShopProductConverter maps each row to TariffId,
	 * ProductId, BuyPrice, SellPrice, IsActive, ShopId and LastUpdate, and the iterator is handed
	 * back to the caller.
	 */
	public static UdrClosableIterator readMainTariffOnlyProductsByLastUpdate(IDateTime last, ISqlDbResource dbRes, boolean autoRelease, IUdrIdFactory idFactory) throws ESqlDbException {
		try {
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("LastUpdate1",last));
			params.add(TSqlDbNamedFactory.createParam("LastUpdate2",last));
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
				selectProductsFromMainTariffWithShopIdByLastUpdate(),
				params,
				new JTariffShopProductConverter(idFactory),autoRelease);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}
	
	/*****************************************************************************************************
	 * 
	 * GŁÓWNE FUNKCJE UDR
	 * 
	 *****************************************************************************************************/
	
	public static UdrStruct tariffDeleteById(UdrIdentifier id, ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException, EDbNoneTransactionException {
		try {
			locStartTransaction(dbRes);
				TSqlDbNamedFactory.write(dbRes, deleteTariffQuery(),
	                TSqlDbNamedFactory.createOneIntIdParamList( TARIFF_ID, id, idFactory),"", false);
				locCommitTransaction(dbRes);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.tariffDeleteById " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.tariffDeleteById " + e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIdentifierValue(TARIFF_ID, id);
		result.addBooleanValue("IsActive", false);
		return result;
	}
	
	/**
	 * Mirrors tariffDeleteById: it sets IsActive back to 1 in its own transaction and returns a
	 * locally built struct with IsActive=true.
	 */
	public static UdrStruct tariffRestoreById(UdrIdentifier id, ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException, EDbNoneTransactionException {
		try {
			locStartTransaction(dbRes);
				TSqlDbNamedFactory.write(dbRes, restoreTariffQuery(),
	                TSqlDbNamedFactory.createOneIntIdParamList( TARIFF_ID, id, idFactory),"", false);
				locCommitTransaction(dbRes);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.tariffRestoreById " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.tariffRestoreById " + e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIdentifierValue(TARIFF_ID, id);
		result.addBooleanValue("IsActive", true);
		return result;
	}
	
	/**
	 * Collects every matching row into a table stored under TariffNames, each element a struct
	 * with one Name field. When nothing matches, the result is still a struct holding an empty
	 * table, not null. The iterator is opened with auto-release true.
	 */
	public static UdrStruct readTariffNameListThatHaveProduct(UdrIdentifier shopGroupId, UdrIdentifier productId, ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException, EDbNoneTransactionException{
		try{
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopGroupId", idFactory.getIntFromId(shopGroupId)));
			params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, 
				selectTariffNameListThatHaveProduct(), 
				params,
				new JTariffNameConverter(idFactory),true);
			TBasicUdrStruct result = new TBasicUdrStruct();
			TBaseUdrTable resultTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while(iter.next()){
				resultTable.addElement(iter.getCurrentValue());
			}
			result.addTableValue("TariffNames", resultTable);
			return result;

		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.readTariffNameListThatHaveProduct " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.readTariffNameListThatHaveProduct " + e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
		
	}
	
	/**
	 * Binds ShopGroupId, then ProductId0 to ProductIdN-1 in array order, matching the placeholders
	 * generated from productId.length; two ids bind ProductId0 and ProductId1. The query has no
	 * DISTINCT, so a tariff holding several of the products appears once per matching product row.
	 */
	public static UdrStruct readTariffNameListThatHaveProducts(UdrIdentifier shopGroupId, UdrIdentifier[] productId,ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException, EDbNoneTransactionException{
		try{
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopGroupId", idFactory.getIntFromId(shopGroupId)));
			for(int i = 0; i < productId.length; i++){
				params.add(TSqlDbNamedFactory.createParam("ProductId"+i, idFactory.getIntFromId(productId[i])));
			}
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, 
				selectTariffNameListThatHaveProducts(productId.length),params,
				new JTariffNameConverter(idFactory),true);
			TBasicUdrStruct result = new TBasicUdrStruct();
			TBaseUdrTable resultTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while(iter.next()){
				resultTable.addElement(iter.getCurrentValue());
			}
			result.addTableValue("TariffNames", resultTable);
			return result;

		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.readTariffNameListThatHaveProduct " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException("Błąd w funkcji TDbLibTariff.readTariffNameListThatHaveProduct " + e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
		
	}
	
	/**
	 * Converts the group identifier to an int parameter and reads a single tariff row through
	 * JTariffConverter. It is used to resolve a group to its main TariffId.
	 */
	public static UdrStruct tariffMainReadByShopGroupId(
			UdrIdentifier shopGroupId, 
			ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, 
			boolean autoRelease
			) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readStructWithRowConv(dbRes,
					readMainTariffQueryByShopGroupId(),
					TSqlDbNamedFactory.createOneIntIdParamList( "ShopGroupId", shopGroupId, idFactory),
	                new JTariffConverter(idFactory), "error tariffMainReadByShopGroupId",autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}
	
	/**
	 * Returns the tariff header only, without products or assignments. The tariff writers call it
	 * with autoRelease false to reload the stored row, and then release the resource themselves.
	 */
	public static UdrStruct tariffReadById(
			UdrIdentifier tariff, 
			ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, 
			boolean autoRelease
			) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readStructWithRowConv(dbRes,
					readQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList( TARIFF_ID, tariff, idFactory),
	                new JTariffConverter(idFactory), "error tariffReadById",autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}

	/**
	 * Iterates over the product price rows of one tariff. A NULL IsActive in the table reads as
	 * true.
	 */
	public static UdrClosableIterator readTariffProductsByIdIterator(
			UdrIdentifier tariff, 
			ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, 
			boolean autoRelease
			) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					readTariffProductsQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList( TARIFF_ID, tariff, idFactory),
	                new JTariffProductConverter(idFactory),autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}
	
	/**
	 * Takes plain Integer ids rather than UdrIdentifier values and binds them directly, without
	 * going through idFactory.
	 */
	public static UdrStruct readTariffProductByProductAndShopId(Integer productId, Integer shopId, ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException {
		try {
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", shopId));
			params.add(TSqlDbNamedFactory.createParam("ProductId", productId));
			return(
				TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes,	
					readTariffProductByProductAndShopIdQuery(),
					params,
					new JTariffProductConverter(idFactory),
					autoRelease));
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}

	/**
	 * Same as readTariffProductByProductAndShopId but keyed by TariffId. tariffWrite and
	 * writeMainTariffProduct call it with autoRelease false just before they update the product
	 * row.
	 */
	public static UdrStruct readTariffProductByProductAndTariffId(Integer productId, Integer tariffId, ISqlDbResource dbRes, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException {
		try {
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("TariffId", tariffId));
			params.add(TSqlDbNamedFactory.createParam("ProductId", productId));
			return(
				TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes,	
					readTariffSingleProductQuery(),
					params,
					new JTariffProductConverter(idFactory),
					autoRelease));
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}

	/**
	 * Reads rows from TariffShops, with Id holding the ShopId. The converter marks each row
	 * IsNew=false.
	 */
	public static UdrClosableIterator readTariffShopsByIdIterator(
			UdrIdentifier tariff, 
			ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, 
			boolean autoRelease
			) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					readTariffShopsQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList( TARIFF_ID, tariff, idFactory),
	                new JTariffShopAndShopGroupConverter(idFactory),autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease) dbRes.release();
		}
	}
	
	/**
	 * Expands the tariff's active shop-group assignments into the shops of those groups. Inactive
	 * assignments are filtered out, and direct TariffShops rows are not included.
	 */
	private static String readTariffShopsQueryByShopGroupId(){
		return "SELECT S.ShopId " +
				"FROM Shop S,TariffShopGroups CSG " +
				"WHERE  S.GroupId=CSG.GroupId AND " +
				"CSG.TariffId=:TariffId AND " +
				"CSG.IsActive=1";
	}
	
	/**
	 * Yields one identifier per shop under the ShopId field.
	 */
	public static UdrClosableIterator readTariffShopsByShopGroupsByTariffIdIteratorOnlyActive(
			UdrIdentifier tariff, 
			ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, 
			boolean autoRelease
			) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					readTariffShopsQueryByShopGroupId(),
					TSqlDbNamedFactory.createOneIntIdParamList(  TARIFF_ID, tariff, idFactory),
					TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("ShopId", idFactory), autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e); 
		} finally {
			if (autoRelease) dbRes.release();
		}
	}
	
	/**
	 * Same shape as readTariffShopsByIdIterator, but for TariffShopGroups, with Id holding the
	 * GroupId.
	 */
	public static UdrClosableIterator readTariffShopGroupsByIdIterator(
			UdrIdentifier tariff, 
			ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, 
			boolean autoRelease
			) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					readTariffShopGroupsQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList( TARIFF_ID, tariff, idFactory),
	                new JTariffShopAndShopGroupConverter(idFactory),autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e); 
		} finally {
			if (autoRelease) dbRes.release();
		}
	}

	/**
	 * Reads every tariff ordered by TariffId. There is no autoRelease flag; the resource is
	 * released in every case.
	 */
	public static UdrClosableIterator tariffReadListForBuffer(IUdrIdFactory idFactory, ISqlDbResource dbRes) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();	
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, readAllOrderByIdQuery(),
					params,
					new JTariffConverter(idFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e); 
		} finally {
			dbRes.release();
		}
	}

	/**
	 * Uses no parameters and maps rows with a single-integer converter. Consumers therefore read
	 * TariffId with getFieldIntegerValue rather than as an identifier.
	 */
	public static UdrClosableIterator readTariffIdIterator(ISqlDbResource dbRes) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();	
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, readIdQuery(),
					params,
					TSqlDbNamedFactory.createOneIntUdrRowConverter(
							TARIFF_ID,
							TARIFF_ID), 
					true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e); 
		} finally {
			dbRes.release();
		}
	}
	
	/**
	 * Restricted to main tariffs. writeNewProductToAllShopGroupToMainTariff calls it with
	 * autoRelease false so the resource stays open for the inserts it makes in the same
	 * transaction.
	 */
	public static UdrClosableIterator readMainTariffIdIterator(ISqlDbResource dbRes, boolean autoRelease) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();	
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, readMainTariffIdQuery(),
					params,
					TSqlDbNamedFactory.createOneIntUdrRowConverter(
							TARIFF_ID,
							TARIFF_ID), 
							autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e); 
		} finally {
			if(autoRelease) dbRes.release();
		}
	}
	
	/**
	 * Reads TariffId rows and maps them through a TariffId converter.
	 */
	public static UdrClosableIterator readTariffIdSinceLastUpdateIterator(ISqlDbResource dbRes, IDateTime last) throws EDbControllerException{
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, readIdQuerySinceLastUpdate(),
					getSelectSinceLastUpdateParam(last),
					TSqlDbNamedFactory.createOneIntUdrRowConverter(
							TARIFF_ID,
							TARIFF_ID), 
					true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
	}
	
	/**
	 * Creates the basic price list of a shop group when value carries no TariffId. The new tariff
	 * gets a prefixed name and description built from the group's Name and id, validity from
	 * 1980-01-01 to 2200-01-01, priority 0 and type CENNIK_PODSTAWOWY. Rows are written only in
	 * NORMAL mode; otherwise tariffId stays -1 and is still merged into value. If value already
	 * has a TariffId, nothing is inserted and an empty transaction is committed.
	 */
	public static UdrStruct tariffInsertByShopGroupUdr (UdrStruct value, ISqlDbResource dbRes, String stanowisko, TDbLib.WriteMode writeMode, boolean voidSenderIdentifiers, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException, EDbNoneTransactionException {
		try {
		locStartTransaction(dbRes);
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			int tariffId = -1;
			try{
				if(!value.hasField(TARIFF_ID)){
					params.add(TSqlDbNamedFactory.createParam("Name", "Cennik podstawowy dla grupy sklepów: " + value.getFieldStringValue("Name")));
					params.add(TSqlDbNamedFactory.createParam("ShopGroupId", idFactory.getIntFromId(value.getFieldIdentifierValue("ShopGroupId"))));
					params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
					params.add(TSqlDbNamedFactory.createParam("TariffType", CENNIK_PODSTAWOWY));
					params.add(TSqlDbNamedFactory.createParam("TariffStart", TDateTimeFactory.createDateTime(1980,1,1)));
					params.add(TSqlDbNamedFactory.createParam("TariffEnd", TDateTimeFactory.createDateTime(2200,1,1)));
					params.add(TSqlDbNamedFactory.createParam("Priority", 0));
					params.add(TSqlDbNamedFactory.createParam("Description", "Cennik podstawowy dla grupy sklepów o id: " + idFactory.getIntFromId(value.getFieldIdentifierValue("ShopGroupId"))));
					if(writeMode == TDbLib.WriteMode.NORMAL){
						tariffId = TSqlDbNamedFactory.write(dbRes, 
			                insertTariffNowDateQuery(),
			                params,
			                stanowisko,
			                false);
						// Here the assignment tables are optional, unlike in tariffWrite. Each
						// entry is stored under the new id with its own IsActive flag, written as
						// 1 or 0.
						if(value.hasField("TariffShops")){
							UdrTable tariffShop = value.getFieldTableValue("TariffShops");
							for(int j = 0; j < tariffShop.getCount(); j++){
								params = new ArrayList<ISqlDbStatementNamedParam>();
								UdrStruct shop = (UdrStruct)tariffShop.getValue(j);
								params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shop.getFieldIdentifierValue("Id"))));
								// the new tariff id is not yet stored in value
								params.add(TSqlDbNamedFactory.createParam("TariffId", tariffId));
								if(shop.getFieldBooleanValue("IsActive")){
									params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
								}else{
									params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
								}
								TSqlDbNamedFactory.write(dbRes, 
					                insertTariffShopNowDateQuery(),
									params, "",false);	
							}
						}
						if(value.hasField("TariffShopGroups")) {
							UdrTable tariffShopGroup = value.getFieldTableValue("TariffShopGroups");
							for(int j = 0; j < tariffShopGroup.getCount(); j++){
								params = new ArrayList<ISqlDbStatementNamedParam>();
								UdrStruct shopGroup = (UdrStruct)tariffShopGroup.getValue(j);
								params.add(TSqlDbNamedFactory.createParam("GroupId", idFactory.getIntFromId(shopGroup.getFieldIdentifierValue("Id"))));
								params.add(TSqlDbNamedFactory.createParam(TARIFF_ID, tariffId));
								if(shopGroup.getFieldBooleanValue("IsActive")){
									params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
								}else{
									params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
								}
								TSqlDbNamedFactory.write(dbRes, 
					                insertTariffShopGroupNowDateQuery(),
									params, "",false);	
							}
						}
					}
					// Merging the new TariffId into value lets the finally block reload the tariff
					// that was just created.
					UdrStruct result = new TBasicUdrStruct();
					((TBasicUdrStruct) result).addIdentifierValue(TARIFF_ID, idFactory.createFromInt(tariffId));
					value = UdrFactory.combineUdrStruct(value, result);
				}
			} catch (UdrException e) {
				// Rewrapping as ESqlDbException sends UDR and date errors through the outer catch,
				// so they roll the transaction back just like SQL errors.
				throw new ESqlDbException("Błąd w funkcji tariffWrite", e);
			} catch (EInvalidDateTimeException e) {
				throw new ESqlDbException("Błąd w funkcji tariffWrite", e);
			}
			locCommitTransaction(dbRes);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji tariffWrite", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbRes);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji tariffWrite", e);
		} finally {
			// Runs after both commit and rollback. A UdrException here, for example when value has
			// no TariffId, is ignored. On success the method therefore returns the stored tariff
			// header, not the input struct.
			try {
				value = tariffReadById(value.getFieldIdentifierValue(TARIFF_ID), dbRes, idFactory, false);
			} catch (UdrException e) { // Nie powinno sie zdarzyc
			}
			if (autoRelease) dbRes.release();
		}
		return value; 
	}

	/**
	 * Writes a tariff in one transaction, branching first on whether value already has a TariffId
	 * and then on writeMode. Without an id, it inserts the header and, in NORMAL mode, all
	 * products, shops and groups. With an id, the synchronization modes copy the header under the
	 * sender's id, while NORMAL updates the header and applies each child row's IsNew and
	 * IsChanged flags. The finally block reloads the header, so a normal return gives the stored
	 * row.
	 */
	public static UdrStruct tariffWrite (UdrStruct value, ISqlDbResource dbRes, String stanowisko, TDbLib.WriteMode writeMode, boolean voidSenderIdentifiers, IUdrIdFactory idFactory, boolean autoRelease) throws EDbControllerException, EDbNoneTransactionException {
		try {
			locStartTransaction(dbRes);
				ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
				try{
					// Stays -1 when no insert runs, and that -1 is then merged into value as the
					// TariffId.
					int id = -1;
					if(!value.hasField(TARIFF_ID)){
						params.add(TSqlDbNamedFactory.createParam("Name", value.getFieldStringValue("Name")));
						// A missing ShopGroupId is bound as a typed INTEGER null, so the
						// :ShopGroupId placeholder still has a value.
						if(value.hasField("ShopGroupId")){
							params.add(TSqlDbNamedFactory.createParam("ShopGroupId", idFactory.getIntFromId(value.getFieldIdentifierValue("ShopGroupId"))));
						}else{
							params.add(TSqlDbNamedFactory.createNullParam("ShopGroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));
						}
						if(value.getFieldBooleanValue("IsActive")){
							params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
						}else{
							params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
						}
						params.add(TSqlDbNamedFactory.createParam("TariffType", value.getFieldIntegerValue("Type")));
						params.add(TSqlDbNamedFactory.createParam("TariffStart", value.getFieldDateValue("Start")));
						params.add(TSqlDbNamedFactory.createParam("TariffEnd", value.getFieldDateValue("End")));
						params.add(TSqlDbNamedFactory.createParam("Priority", value.getFieldIntegerValue("Priority")));
						params.add(TSqlDbNamedFactory.createParam("Description",value.getFieldStringValue("Description")));
						if(writeMode == TDbLib.WriteMode.NORMAL){
							id = TSqlDbNamedFactory.write(dbRes, 
				                insertTariffNowDateQuery(),
				                params,
				                stanowisko,
				                false);
						}
						UdrStruct result = new TBasicUdrStruct();
						((TBasicUdrStruct) result).addIdentifierValue(TARIFF_ID, idFactory.createFromInt(id));
						// Later loops read the id back from value. If the insert returns 57, every
						// product, shop and group row is bound with TariffId 57.
						value = UdrFactory.combineUdrStruct(value, result);
						if(writeMode == TDbLib.WriteMode.NORMAL){
							// The product table sits one level down, inside a TariffProducts
							// struct. It and the TariffShops and TariffShopGroups tables are read
							// without hasField checks, so NORMAL inserts need all three.
							UdrTable tariffProduct = value.getFieldStructValue("TariffProducts").getFieldTableValue("TariffProducts");
							for(int j = 0; j < tariffProduct.getCount(); j++){
								params = new ArrayList<ISqlDbStatementNamedParam>();
								UdrStruct product = (UdrStruct)tariffProduct.getValue(j);
								params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
								params.add(TSqlDbNamedFactory.createParam(TARIFF_ID,  idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
								boolean sellPriceMissing = false;
								boolean buyPriceMissing = false;
								// A null price is left out of the parameters and flagged, so the
								// chosen statement omits its column. For example, SellPrice null
								// with BuyPrice 2.50 inserts BuyPrice 2.50 and no SellPrice.
								if(product.getFieldBigDecimalValue("SellPrice") != null){
									params.add(TSqlDbNamedFactory.createParam("SellPrice", product.getFieldBigDecimalValue("SellPrice")));
								}else{
									sellPriceMissing = true;
								}
								if(product.getFieldBigDecimalValue("BuyPrice") != null){
									params.add(TSqlDbNamedFactory.createParam("BuyPrice",product.getFieldBigDecimalValue("BuyPrice")));
								}else{
									buyPriceMissing = true;
								}
								TSqlDbNamedFactory.write(dbRes, 
					                insertTariffProductNowDateQuery(sellPriceMissing, buyPriceMissing),
									params, "",false);
							}
							// In this new-tariff path every shop and group entry is inserted,
							// inactive ones included, and IsNew is not consulted.
							UdrTable tariffShop = value.getFieldTableValue("TariffShops");
							for(int j = 0; j < tariffShop.getCount(); j++){
								params = new ArrayList<ISqlDbStatementNamedParam>();
								UdrStruct shop = (UdrStruct)tariffShop.getValue(j);
								params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shop.getFieldIdentifierValue("Id"))));
								params.add(TSqlDbNamedFactory.createParam("TariffId",  idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
								if(shop.getFieldBooleanValue("IsActive")){
									params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
								}else{
									params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
								}
								TSqlDbNamedFactory.write(dbRes, 
					                insertTariffShopNowDateQuery(),
									params, "",false);
							}
							UdrTable tariffShopGroup = value.getFieldTableValue("TariffShopGroups");
							for(int j = 0; j < tariffShopGroup.getCount(); j++){
								params = new ArrayList<ISqlDbStatementNamedParam>();
								UdrStruct shopGroup = (UdrStruct)tariffShopGroup.getValue(j);
								params.add(TSqlDbNamedFactory.createParam("GroupId", idFactory.getIntFromId(shopGroup.getFieldIdentifierValue("Id"))));
								params.add(TSqlDbNamedFactory.createParam(TARIFF_ID,  idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
								if(shopGroup.getFieldBooleanValue("IsActive")){
									params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
								}else{
									params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
								}
								TSqlDbNamedFactory.write(dbRes, 
					                insertTariffShopGroupNowDateQuery(),
									params, "",false);
							}				
						}
					}else{
						// These header parameters are shared by every mode below. Each mode
						// appends its own TariffId, date or ShopGroupId parameters to the same
						// list.
						params.add(TSqlDbNamedFactory.createParam("Name", value.getFieldStringValue("Name")));
						if(value.hasField("ShopGroupId")){
							params.add(TSqlDbNamedFactory.createParam("ShopGroupId", idFactory.getIntFromId(value.getFieldIdentifierValue("ShopGroupId"))));
						}
						else{
							params.add(TSqlDbNamedFactory.createNullParam("ShopGroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));
						}
						if(value.getFieldBooleanValue("IsActive")){
							params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
						}else{
							params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
						}
						params.add(TSqlDbNamedFactory.createParam("TariffType", value.getFieldIntegerValue("Type")));
						params.add(TSqlDbNamedFactory.createParam("TariffStart", value.getFieldDateValue("Start")));
						params.add(TSqlDbNamedFactory.createParam("TariffEnd", value.getFieldDateValue("End")));
						params.add(TSqlDbNamedFactory.createParam("Priority", value.getFieldIntegerValue("Priority")));
						params.add(TSqlDbNamedFactory.createParam("Description", value.getFieldStringValue("Description")));
						// Inserts unconditionally, with the sender's TariffId and Creation and
						// with LastUpdate from the server clock. No existence check is made.
						if(writeMode == TDbLib.WriteMode.SYNCHRONIZATION){
							params.add(TSqlDbNamedFactory.createParam(TARIFF_ID, idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
							params.add(TSqlDbNamedFactory.createParam("Creation", value.getFieldDateValue("Creation")));
							String str = null;
							// With voidSenderIdentifiers, the IDENTITY_INSERT switch is sent in
							// the same batch as the insert, so the explicit TariffId is accepted.
							if(voidSenderIdentifiers){
								str = " SET IDENTITY_INSERT Tariff ON; " + insertTariffWithIdWithDateQuery(false);
							}else{
								str = insertTariffWithIdWithDateQuery(false);
							}
							id = TSqlDbNamedFactory.write(dbRes, 
				                str,
				                params,stanowisko, false);
							UdrStruct result = new TBasicUdrStruct();
	
							((TBasicUdrStruct) result).addIdentifierValue(TARIFF_ID, idFactory.createFromInt(id));
							value = UdrFactory.combineUdrStruct(value, result);
						}
						// Probes for the row first. A successful read means update; any
						// ESqlDbException from the read is treated as absence and leads to an
						// insert.
						if(writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE){
							boolean insert = true;
							try{
								UdrStruct result = TSqlDbNamedFactory.readStructWithRowConv(dbRes,
										getIsTariff(),
										TSqlDbNamedFactory.createOneIntIdParamList( 
												TARIFF_ID,
												value.getFieldIdentifierValue(TARIFF_ID),
												idFactory),
										new JLastUpdateConverter(),"",false);
								// In REGENERATEDATABASE, a stored row newer than the incoming one
								// wins and nothing is written. Stored 10:05 against incoming 10:00
								// commits and returns at once. Equal times fall through to the
								// update, because after() is strict.
								if(writeMode == TDbLib.WriteMode.REGENERATEDATABASE && result.getFieldDateValue("LastUpdate").after(value.getFieldDateValue("LastUpdate"))){
									locCommitTransaction(dbRes);
									return value;
								}
								insert = false;	
							}catch(ESqlDbException e){
								insert = true;
							}
							boolean regenerate = false;
							if(writeMode == TDbLib.WriteMode.REGENERATEDATABASE){
								regenerate = true;
							}
							// Named parameters make the order of additions irrelevant. The insert
							// needs TariffId and Creation, plus LastUpdate only when regenerate
							// selects the :LastUpdate form.
							if(insert){
								params.add(TSqlDbNamedFactory.createParam(TARIFF_ID, idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
								if(regenerate){
									params.add(TSqlDbNamedFactory.createParam("Creation", value.getFieldDateValue("Creation")));
									params.add(TSqlDbNamedFactory.createParam("LastUpdate", value.getFieldDateValue("LastUpdate")));
								}else{
									params.add(TSqlDbNamedFactory.createParam("Creation", value.getFieldDateValue("Creation")));
								}
								String str = "";
								if(voidSenderIdentifiers){
									str = " SET IDENTITY_INSERT Tariff ON; ";
								}
								id = TSqlDbNamedFactory.write(dbRes, 
					                str + insertTariffWithIdWithDateQuery(regenerate),
					                params,
					                stanowisko, false);
								UdrStruct result = new TBasicUdrStruct();
		
								((TBasicUdrStruct) result).addIdentifierValue(TARIFF_ID, idFactory.createFromInt(id));
								value = UdrFactory.combineUdrStruct(value, result);
							}else{
								params.add(TSqlDbNamedFactory.createParam("Creation", value.getFieldDateValue("Creation")));
								if(regenerate){
									params.add(TSqlDbNamedFactory.createParam("LastUpdate", value.getFieldDateValue("LastUpdate")));
									params.add(TSqlDbNamedFactory.createParam(TARIFF_ID, idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
								}else{
									params.add(TSqlDbNamedFactory.createParam(TARIFF_ID, idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
								}
								if(voidSenderIdentifiers){
									TSqlDbNamedFactory.write(dbRes, 
											" SET IDENTITY_INSERT shop ON; " + updateTariffWithDateQuery(regenerate),
							                params,
							                "",false);
								}else{
									TSqlDbNamedFactory.write(dbRes, 
											updateTariffWithDateQuery(regenerate),
							                params, stanowisko,
							                false);
								}
							}							
						}
						// NORMAL with an existing id updates the header with the server clock as
						// LastUpdate, then walks the three child tables using each row's flags.
						if(writeMode == TDbLib.WriteMode.NORMAL){
							params.add(TSqlDbNamedFactory.createParam(TARIFF_ID, idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
							if(value.hasField("ShopGroupId")){
								params.add(TSqlDbNamedFactory.createParam("ShopGroupId", idFactory.getIntFromId(value.getFieldIdentifierValue("ShopGroupId"))));
							}else{
								params.add(TSqlDbNamedFactory.createNullParam("ShopGroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));
							}
							TSqlDbNamedFactory.write(dbRes, updateTariffNowDateQuery(), params,"",false);
							if(writeMode == TDbLib.WriteMode.NORMAL){
								UdrTable tariffProduct = value.getFieldStructValue("TariffProducts").getFieldTableValue("TariffProducts");
								for(int j = 0; j < tariffProduct.getCount(); j++){
									params = new ArrayList<ISqlDbStatementNamedParam>();
									UdrStruct product = (UdrStruct)tariffProduct.getValue(j);
									params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
									params.add(TSqlDbNamedFactory.createParam(TARIFF_ID,  idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
									// In this path a missing price is bound as zero and both flags
									// stay false, so insert and update always write both columns.
									// A product with no SellPrice is stored with SellPrice 0.
									boolean sellPriceMissing = false;
									boolean buyPriceMissing = false;
									if(product.getFieldBigDecimalValue("SellPrice") != null){
										params.add(TSqlDbNamedFactory.createParam("SellPrice", product.getFieldBigDecimalValue("SellPrice")));
									}else{
										params.add(TSqlDbNamedFactory.createParam("SellPrice", new BigDecimal(0.0)));
									}
									if(product.getFieldBigDecimalValue("BuyPrice") != null){
										params.add(TSqlDbNamedFactory.createParam("BuyPrice", product.getFieldBigDecimalValue("BuyPrice")));
									}else{
										params.add(TSqlDbNamedFactory.createParam("BuyPrice", new BigDecimal(0.0)));
									}
									if(product.getFieldBooleanValue("IsActive")){
										params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
									}else{
										params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
									}
									// IsNew rows are inserted, IsChanged rows are updated, and
									// rows with neither flag are left as stored. An inserted row
									// starts active, because the insert writes IsActive as 1.
									if(product.getFieldBooleanValue("IsNew")){
										TSqlDbNamedFactory.write(dbRes, 
							                insertTariffProductNowDateQuery(sellPriceMissing, buyPriceMissing),
											params, "",false);	
									}else{
										if(product.getFieldBooleanValue("IsChanged")){
											if(value.getFieldIntegerValue("Type") == CENNIK_PODSTAWOWY){
												readTariffProductByProductAndTariffId(
													idFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")),
													idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID)),
													dbRes, idFactory, false);
											}
											TSqlDbNamedFactory.write(dbRes, 
								                updateTariffProductNowDateQuery(sellPriceMissing, buyPriceMissing),
												params, "",false);	
										}							
									}
								}
								UdrTable tariffShop = value.getFieldTableValue("TariffShops");
								for(int j = 0; j < tariffShop.getCount(); j++){
									params = new ArrayList<ISqlDbStatementNamedParam>();
									UdrStruct shop = (UdrStruct)tariffShop.getValue(j);
									params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shop.getFieldIdentifierValue("Id"))));
									params.add(TSqlDbNamedFactory.createParam("TariffId",  idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
									if(shop.getFieldBooleanValue("IsActive")){
										params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
									}else{
										params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
									}
									// New and active shop rows are inserted, while new and
									// inactive ones are not stored at all. Existing rows (IsNew
									// false) get IsActive and LastUpdate updated, whether or not
									// the flag changed. Rows read back through
									// JTariffShopAndShopGroupConverter carry IsNew=false and take
									// the update branch.
									if(shop.getFieldBooleanValue("IsNew") && shop.getFieldBooleanValue("IsActive")){
										TSqlDbNamedFactory.write(dbRes, 
							                insertTariffShopNowDateQuery(),
											params, "",false);	
									}else{
										if(!shop.getFieldBooleanValue("IsNew")){
											TSqlDbNamedFactory.write(dbRes, 
								                updateTariffShopNowDateQuery(),
												params, "",false);	
										}							
									}
								}
								UdrTable tariffShopGroup = value.getFieldTableValue("TariffShopGroups");
								for(int j = 0; j < tariffShopGroup.getCount(); j++){
									params = new ArrayList<ISqlDbStatementNamedParam>();
									UdrStruct shopGroup = (UdrStruct)tariffShopGroup.getValue(j);
									params.add(TSqlDbNamedFactory.createParam("GroupId", idFactory.getIntFromId(shopGroup.getFieldIdentifierValue("Id"))));
									params.add(TSqlDbNamedFactory.createParam(TARIFF_ID,  idFactory.getIntFromId(value.getFieldIdentifierValue(TARIFF_ID))));
									if(shopGroup.getFieldBooleanValue("IsActive")){
										params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
									}else{
										params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
									}
									// Group rows follow the same rules as the shop rows above.
									if(shopGroup.getFieldBooleanValue("IsNew") && shopGroup.getFieldBooleanValue("IsActive")){
										TSqlDbNamedFactory.write(dbRes, 
							                insertTariffShopGroupNowDateQuery(),
											params, "",false);	
									}else{
										if(!shopGroup.getFieldBooleanValue("IsNew")){
											TSqlDbNamedFactory.write(dbRes, 
								                updateTariffShopGroupNowDateQuery(),
												params, "",false);	
										}							
									}
								}					
							}
						}
					}
				} catch (UdrException e) {
					throw new ESqlDbException("Błąd w funkcji tariffWrite", e);
				}
				locCommitTransaction(dbRes);
			} catch (EDbNoneTransactionException e) {
				locRollbackTransaction(dbRes);
				throw new EDbControllerException("Błąd w funkcji tariffWrite", e);
			} catch (ESqlDbException e) {
				locRollbackTransaction(dbRes);
				e.printStackTrace();
				throw new EDbControllerException("Błąd w funkcji tariffWrite", e);
			} finally {
				try {
					// an early return keeps the value it already evaluated
					value = tariffReadById(value.getFieldIdentifierValue(TARIFF_ID), dbRes, idFactory, false);
				} catch (UdrException e) { // Nie powinno sie zdarzyc
				}
				if (autoRelease) dbRes.release();
			}
			return value;
	}

	/**
	 * Adds a product to every main tariff in one transaction. BuyPrice comes from the product's
	 * Price2Netto, SellPrice from Price1Brutto, and the row is marked new and active. The returned
	 * list stays empty. A UDR, SQL or transaction error rolls back all inserts made so far.
	 */
	public static List<UdrStruct> writeNewProductToAllShopGroupToMainTariff (UdrStruct productStruct, ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, boolean autoRelease, String stationId, UdrIdentifier productId) throws EDbControllerException {
		List<UdrStruct> readResult = new ArrayList<UdrStruct>();
		try {
			locStartTransaction(dbRes);
				// Opened with autoRelease false, so the resource stays usable for the inserts
				// issued while iterating.
				UdrClosableIterator shopGroup = readMainTariffIdIterator(dbRes,false);
				while(shopGroup.next()){
					int mainTariffId = shopGroup.getCurrentValue().getFieldIntegerValue(TARIFF_ID);
					UdrStruct singleProductValue = new TBasicUdrStruct();
					int currentProductId = idFactory.getIntFromId(productId);
					((TBasicUdrStruct) singleProductValue).addBigDecimalValue("BuyPrice", productStruct.getFieldBigDecimalValue("Price2Netto"));
					((TBasicUdrStruct) singleProductValue).addBigDecimalValue("SellPrice", productStruct.getFieldBigDecimalValue("Price1Brutto"));
					((TBasicUdrStruct) singleProductValue).addBooleanValue("IsActive", true);
					((TBasicUdrStruct) singleProductValue).addBooleanValue("IsNew", true);
					// IsNew is true, so writeMainTariffProduct issues an insert that binds both
					// prices, even when a price field is null.
					writeMainTariffProduct(dbRes, idFactory, singleProductValue, currentProductId, mainTariffId);
				}
				shopGroup.close();
			locCommitTransaction(dbRes);
		} catch (UdrException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji writeProductShopGroupToMainTariff", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji writeProductShopGroupToMainTariff", e);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji writeProductShopGroupToMainTariff", e);
		}finally{
			if(autoRelease) dbRes.release();
		}
		return readResult;
	}
	
	/**
	 * For each element of the ShopGroupProduct table, it looks up that group's main tariff, writes
	 * the product there, stamps the tariff's LastUpdate and adds the reloaded tariff to the
	 * result. The element's IsNew flag decides between insert and update. Without a
	 * ShopGroupProduct field, it commits an empty transaction and returns an empty list.
	 */
	public static List<UdrStruct> writeProductShopGroupToMainTariff (UdrStruct value, ISqlDbResource dbRes, 
			IUdrIdFactory idFactory, boolean autoRelease, String station) throws EDbControllerException {
		List<UdrStruct> readResult = new ArrayList<UdrStruct>();
		try {
			locStartTransaction(dbRes);
			if(value.hasField("ShopGroupProduct")){
				UdrTable tariffProduct = value.getFieldTableValue("ShopGroupProduct");
				
				for(int i = 0; i < tariffProduct.getCount(); i++){
					UdrStruct shopGroupProduct = (UdrStruct)tariffProduct.getValue(i);
					// ProductId comes from the outer value, so every group entry prices the same
					// product.
					int productId = idFactory.getIntFromId(value.getFieldIdentifierValue("ProductId"));
					UdrStruct mainTariff = tariffMainReadByShopGroupId(
							shopGroupProduct.getFieldIdentifierValue("ShopGroupId"), 
							dbRes, 
							idFactory, 
							false);
					UdrIdentifier tariffId = mainTariff.getFieldIdentifierValue(TARIFF_ID);
					writeMainTariffProduct(dbRes, idFactory, shopGroupProduct, productId,  idFactory.getIntFromId(tariffId));
					ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
					params.add(TSqlDbNamedFactory.createParam(
							TARIFF_ID, 
							idFactory.getIntFromId(tariffId)));
					TSqlDbNamedFactory.write(dbRes, updateTariffLastUpdate(), params, "",false);
					// Reloaded inside the still-open transaction, so the tariff added to the list
					// already reflects this write.
					readResult.add(tariffReadById(tariffId, dbRes, idFactory, false));
				}
				
			}
			locCommitTransaction(dbRes);
		} catch (UdrException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji writeProductShopGroupToMainTariff", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji writeProductShopGroupToMainTariff", e);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbRes);
			throw new EDbControllerException("Błąd w funkcji writeProductShopGroupToMainTariff", e);
		} catch (EDbControllerException e) {
			locRollbackTransaction(dbRes);
			throw e;
		}finally{
			if(autoRelease) dbRes.release();
		}
		return readResult;
	}
	
	/**
	 * Shared by the two main-tariff writers. It opens no transaction and neither commits nor
	 * releases, leaving all of that to the caller. Both prices are always bound, so the statement
	 * forms with both price columns are chosen.
	 */
	private static void writeMainTariffProduct(ISqlDbResource dbRes, IUdrIdFactory idFactory, UdrStruct singleProductValue, int productId, int mainTariffId) throws UdrException, ESqlDbException, EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add(TSqlDbNamedFactory.createParam("ProductId", productId));
		params.add(TSqlDbNamedFactory.createParam(TARIFF_ID,	mainTariffId));
		
		params.add(TSqlDbNamedFactory.createParam("BuyPrice", singleProductValue.getFieldBigDecimalValue("BuyPrice")));
		params.add(TSqlDbNamedFactory.createParam("SellPrice", singleProductValue.getFieldBigDecimalValue("SellPrice")));
		if(singleProductValue.getFieldBooleanValue("IsActive")){
			params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
		}else{
			params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
		}
		if(singleProductValue.getFieldBooleanValue("IsNew")){
			TSqlDbNamedFactory.write(dbRes, 
		                insertTariffProductNowDateQuery(false,false),
						params, "", false);	
		}else{
			readTariffProductByProductAndTariffId(
				productId,
				mainTariffId,
				dbRes, idFactory, false);
			TSqlDbNamedFactory.write(dbRes, 
		                updateTariffProductNowDateQuery(false, false),
						params, "",false);	
		}	
	}
	
	/**
	 * Returns tariffs of any type with LastUpdate >= last, mapped through JTariffConverter. The
	 * resource is released in every case.
	 */
	public static UdrClosableIterator tariffReadListForBufferSinceLastUpdate (ISqlDbResource dbRes, boolean all, IDateTime last, IUdrIdFactory idFactory) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					getSelectForReadingCategorySinceLastUpdate(false),
					getSelectSinceLastUpdateParam(last),
					new JTariffConverter(idFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
	}

	/**
	 * Same as tariffReadListForBufferSinceLastUpdate, but restricted to TariffType 0.
	 */
	public static UdrClosableIterator tariffPromotionReadListForBufferSinceLastUpdate (ISqlDbResource dbRes, IDateTime last, IUdrIdFactory idFactory) throws EDbControllerException {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					getSelectForReadingCategorySinceLastUpdate(true),
					getSelectSinceLastUpdateParam(last),
					new JTariffConverter(idFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
	}
	
	/**
	 * Ties on LastUpdate are ordered by TariffId, so rows changed at the same moment come out in a
	 * fixed order.
	 */
	private static String getSelectForReadingCategorySinceLastUpdate(boolean isPromotions) {
		String q = selectQuery() + " WHERE Tariff.LASTUPDATE>=:LastUpdate ";
		if (isPromotions) q += " AND TariffType=0";
		q += " ORDER BY Tariff.LASTUPDATE, Tariff.TariffId ";
		return q;
	}

	/**
	 * Only the name LastUpdate is bound, so the query must use exactly that placeholder.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime last) {
		final ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add(TSqlDbNamedFactory.createParam("LastUpdate", last));
		return params;
	}

	/**
	 * Dodaje produkt do cennika o podanym TariffId.
	 */
	public static void addProductToTariff(Integer tariffId, UdrStruct structProduct, ISqlDbResource dbResource, boolean commit) throws UdrException, ESqlDbException {
		final String query = "INSERT INTO TariffProducts(TariffId, ProductId, BuyPrice, SellPrice, Creation, LastUpdate, IsActive)" +
			" VALUES(:tariffId, :productId, :buyPrice, :sellPrice, :creation, :lastUpdate, :isActive)";

		final ArrayList<ISqlDbStatementNamedParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
		parameters.add(TSqlDbNamedFactory.createParam("tariffId", tariffId));
		parameters.add(TSqlDbNamedFactory.createParam("productId",  structProduct.getFieldIntegerValue("ProductId")));
		parameters.add(TSqlDbNamedFactory.createParam("buyPrice",  structProduct.getFieldBigDecimalValue("BuyPrice")));
		parameters.add(TSqlDbNamedFactory.createParam("sellPrice",  structProduct.getFieldBigDecimalValue("SellPrice")));
		parameters.add(TSqlDbNamedFactory.createParam("creation",  structProduct.getFieldDateValue("Creation")));
		parameters.add(TSqlDbNamedFactory.createParam("lastUpdate",  structProduct.getFieldDateValue("LastUpdate")));
		parameters.add(TSqlDbNamedFactory.createParam("isActive", structProduct.getFieldBooleanValue("IsActive") ? new Integer(1) : new Integer(0)));
		
		TSqlDbNamedFactory.write(dbResource, query, parameters, "", commit);
	}
	
	/**
	 * Czyta cenniki promocyjne zmienione po punkcie czasowym przekazanym przez parametr time,
	 * przyporządkowane albo do punktu sprzedaży, albo do grupy punktów sprzedaży.
	 */
	public static UdrClosableIterator readTariffPricePlanForPcPosDataExchange(IDateTime time, boolean onlyActive, int shopId, int shopGroupId, ISqlDbResource dbRes) throws ESqlDbException {
		try {
			final StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT * from Tariff WHERE TariffType = :tarifftype AND ( TariffId IN (");
			sqlBuilder.append("SELECT TariffId FROM TariffShops WHERE ShopId = :shopid");
			sqlBuilder.append(") OR TariffId IN (");
			sqlBuilder.append("SELECT TariffId FROM TariffShopGroups WHERE GroupId = :shopgroupid");
			sqlBuilder.append(")) ");
			sqlBuilder.append("AND LastUpdate > :dt ");
			// With onlyActive false the clause is empty, so the statement ends after the
			// LastUpdate condition.
			sqlBuilder.append(onlyActive ? "AND IsActive = 1" : "") ; 
			
			final ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("tarifftype", 0)); // promocje
			params.add(TSqlDbNamedFactory.createParam("shopid", shopId));
			params.add(TSqlDbNamedFactory.createParam("shopgroupid", shopGroupId));
			params.add(TSqlDbNamedFactory.createParam("dt", time));

			// The converter receives the same resource because it runs further queries for every
			// tariff row while the outer iterator is still open.
			final TariffPcPosDataExchangeConverter rowConverter = new TariffPcPosDataExchangeConverter(dbRes, shopId, shopGroupId);
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sqlBuilder.toString(), params, rowConverter, true);
		} catch (final Throwable e) {
			if (dbRes != null) {
				dbRes.release();
			}
			throw new ESqlDbException("Błąd podczas odczytu promocji: " + e.getMessage(), e);
		}
	}	

	
	/*****************************************************************************************************
	 * 
	 * LOKALNE FUNKCJE STARTU I STOPU TRANSAKCJI
	 * 
	 *****************************************************************************************************/

	private static void locStartTransaction(ISqlDbResource dbRes) throws EDbNoneTransactionException {
		// Both library failures become EDbNoneTransactionException, which the write methods catch
		// in order to roll back.
		try {
			dbRes.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
        }
	}

	/**
	 * Failures are printed and not rethrown, so the calling method carries on and returns as it
	 * would after a successful commit.
	 */
	private static void locCommitTransaction(ISqlDbResource dbRes) {
		try {
			dbRes.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors here are also swallowed, so the exception the caller rethrows afterwards is the
	 * original one.
	 */
	private static void locRollbackTransaction(ISqlDbResource dbRes) {
		try {
			dbRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}	
	
	/*****************************************************************************************************
	 * 
	 * IMPLEMENTACJA ZWYKŁYCH TABEL
	 * 
	 *****************************************************************************************************/
	
    private static class JLastUpdateConverter implements UdrRowConverter {

		/**
		 * Maps only LastUpdate, to position 0, the single column getIsTariff selects. tariffWrite
		 * compares it against the incoming LastUpdate.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlRow) throws UdrException {
			Object[] result = new Object[1];
			result[0] = (Date) sqlRow[columnMap.get("LastUpdate").getColumnNumber()];
			return result;
		}
    	
    }

    /**
     * Converts rows of selectProductsFromMainTariffWithShopIdByLastUpdate, which adds S.ShopId to
     * the TariffProducts columns, into the seven positions fixed by convertColumnMap.
     */
    private static class JTariffShopProductConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JTariffShopProductConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("TariffId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("ProductId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			result.put("BuyPrice", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
			result.put("SellPrice", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
			result.put("IsActive", new TUdrColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
			result.put("ShopId", new TUdrColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));
			result.put("LastUpdate", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlRow) throws UdrException {

			// Array indexes must match the positions given in convertColumnMap.
			Object[] result = new Object[7];
			result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("TariffId").getColumnNumber()]));
			result[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("ProductId").getColumnNumber()]));
			result[2] = (BigDecimal) sqlRow[columnMap.get("BuyPrice").getColumnNumber()];
			result[3] = (BigDecimal) sqlRow[columnMap.get("SellPrice").getColumnNumber()];
			// A NULL IsActive counts as active. Otherwise only 1 is true, so 0 and 2 both give
			// false.
			if(sqlRow[columnMap.get("IsActive").getColumnNumber()] == null){
				result[4] = new Boolean(true);
			}else{
				result[4] = ((Integer) sqlRow[columnMap.get("IsActive").getColumnNumber()] == 1) ? new Boolean(true) : new Boolean(false);
			}
			result[5] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("ShopId").getColumnNumber()]));	
			result[6] = (Date) sqlRow[columnMap.get("LastUpdate").getColumnNumber()]; 
			return result;
		}
    	
    }
    
    /**
     * Produces a struct holding only the tariff Name.
     */
    private static class JTariffNameConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JTariffNameConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("Name", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlRow) throws UdrException {
			Object[] result = new Object[1];
			result[0] = (String) sqlRow[columnMap.get("Name").getColumnNumber()];
			return result;
		}
    	
    }

    /**
     * Uses the same positions as JTariffShopProductConverter minus ShopId, so LastUpdate moves to
     * index 5. Creation is not copied.
     */
    private static class JTariffProductConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JTariffProductConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("TariffId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("ProductId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			result.put("BuyPrice", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
			result.put("SellPrice", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
			result.put("IsActive", new TUdrColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
			result.put("LastUpdate", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlRow) throws UdrException {
			Object[] result = new Object[6];
			result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("TariffId").getColumnNumber()]));
			result[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("ProductId").getColumnNumber()]));
			result[2] = (BigDecimal) sqlRow[columnMap.get("BuyPrice").getColumnNumber()];
			result[3] = (BigDecimal) sqlRow[columnMap.get("SellPrice").getColumnNumber()];
			if(sqlRow[columnMap.get("IsActive").getColumnNumber()] == null){
				result[4] = new Boolean(true);
			}else{
				result[4] = ((Integer) sqlRow[columnMap.get("IsActive").getColumnNumber()] == 1) ? new Boolean(true) : new Boolean(false);
			}
			result[5] = (Date) sqlRow[columnMap.get("LastUpdate").getColumnNumber()]; 
			return result;
		}
    	
    }

    /**
     * Serves both TariffShops and TariffShopGroups reads, which share the Id alias.
     */
    private static class JTariffShopAndShopGroupConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JTariffShopAndShopGroupConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put(TARIFF_ID, new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("Id", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsActive", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			result.put("IsNew", new TUdrColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
			result.put("Creation", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
			result.put("LastUpdate", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlRow) throws UdrException {

			Object[] result = new Object[6];

			result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get(TARIFF_ID).getColumnNumber()]));
			result[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("Id").getColumnNumber()]));
			result[2] = ((Integer) sqlRow[columnMap.get("IsActive").getColumnNumber()] == 1) ? new Boolean(true) : new Boolean(false);
			// Rows read from the database therefore never count as new. When such rows are passed
			// back to tariffWrite in NORMAL mode, they take the update branch rather than the
			// insert.
			result[3] = false; /* isNew */
			result[4] = (Date) sqlRow[columnMap.get("Creation").getColumnNumber()];	
			result[5] = (Date) sqlRow[columnMap.get("LastUpdate").getColumnNumber()]; 
			
			return result;
		}
    	
    }
    
    /**
     * Produces the field names tariffWrite reads back (Type, Start, End), which differ from the
     * column names TariffType, TariffStart and TariffEnd.
     */
    private static class JTariffConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JTariffConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("TariffId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("ShopGroupId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			result.put("Name", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
			result.put("IsActive", new TUdrColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
			result.put("Type", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
			result.put("Start", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
			result.put("End", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			result.put("Priority", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
			result.put("Description", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
			result.put("LastUpdate", new TUdrColumnMapItem(9, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlRow) throws UdrException {

			Object[] result = new Object[10];

			result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("TariffId").getColumnNumber()]));
			// A NULL ShopGroupId leaves position 1 null instead of building an identifier.
			if(sqlRow[columnMap.get("ShopGroupId").getColumnNumber()] != null)
				result[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("ShopGroupId").getColumnNumber()]));
			result[2] = (String) sqlRow[columnMap.get("Name").getColumnNumber()];	
			result[3] = ((Integer) sqlRow[columnMap.get("IsActive").getColumnNumber()] == 1) ? new Boolean(true) : new Boolean(false);
			result[4] = (Integer) sqlRow[columnMap.get("TariffType").getColumnNumber()];	
			result[5] = (Date) sqlRow[columnMap.get("TariffStart").getColumnNumber()];	
			result[6] = (Date) sqlRow[columnMap.get("TariffEnd").getColumnNumber()];	
			result[7] = (Integer) sqlRow[columnMap.get("Priority").getColumnNumber()];	
			result[8] = (String) sqlRow[columnMap.get("Description").getColumnNumber()];
			result[9] = (Date) sqlRow[columnMap.get("LastUpdate").getColumnNumber()];
			return result;
		}
    	
    }

    /**
     * Cennik promocje do wymiany danych z pcpos.
     */
    private static class TariffPcPosDataExchangeConverter implements UdrRowConverter {
	    /**
	     * Used for the product and assignment queries run from inside convertRow.
	     */
	    private ISqlDbResource dbRes;
		/**
		 * Together with shopGroupId, selects which TariffShops and TariffShopGroups rows count
		 * when activity is resolved.
		 */
		private int shopId;
		private int shopGroupId;
    	
		private TariffPcPosDataExchangeConverter(final ISqlDbResource dbRes, final int shopId, final int shopGroupId) {
			this.dbRes = dbRes;
			this.shopId = shopId;
			this.shopGroupId = shopGroupId;
		}

		/**
		 * Defines eight output fields at positions 0 to 7. KK20Produkty is a TABLE that
		 * readProducts fills for each row.
		 */
		@Override
		public UdrColumnMap convertColumnMap(final UdrColumnMap sqlMap) {
			final UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("HarmId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("Aktywny", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			result.put("HarmTyp", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			result.put("Priorytet", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			result.put("WaznyOd", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
			result.put("WaznyDo", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
			result.put("Zmiana", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			result.put("KK20Produkty", new TUdrColumnMapItem(7, UdrStruct.FieldType.TABLE));
			return result;
		}

		@Override
		public Object[] convertRow(final UdrColumnMap columnMap, final Object[] sqlRow) throws UdrException {
	        // The TariffId becomes the integer harmId, which keys both the activity lookup and the
	        // product read.
	        final int harmId = UdrFactory.getKeyIdAsInt(sqlRow[columnMap.get("TariffId").getColumnNumber()]);
			final int aktywny = this.isActive(sqlRow[columnMap.get("IsActive").getColumnNumber()], harmId);
			// Every row is sent with HarmTyp 1 regardless of its stored TariffType, which the
			// query has already fixed at 0.
			final int harmTyp = 1;

			final Object[] result = new Object[8];
			result[0] = harmId; 
			result[1] = aktywny; 
			result[2] = harmTyp; 
			// Priority, the two dates and LastUpdate are copied as the driver returned them,
			// without casts.
			result[3] = sqlRow[columnMap.get("Priority").getColumnNumber()];
			result[4] = sqlRow[columnMap.get("TariffStart").getColumnNumber()];
			result[5] = sqlRow[columnMap.get("TariffEnd").getColumnNumber()];
			result[6] = sqlRow[columnMap.get("LastUpdate").getColumnNumber()];
			result[7] = this.readProducts(harmId);
			return result;
		}

		/**
		 * Runs one query per tariff and turns each active product row into a struct with
		 * ProductExtId, PriceLevel 1 and Price equal to SellPrice. ProductExtId is the product id
		 * as decimal text, so 305 becomes "305". No row converter is passed, and the loop reads
		 * ProductId and SellPrice by their column names.
		 */
		@SuppressWarnings("unchecked")
		private UdrTable readProducts(final int harmId) throws UdrException {

			TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			UdrClosableIterator iter = null;
			final String query = "SELECT * FROM TariffProducts WHERE TariffId = :id AND IsActive = 1 ORDER BY TariffId";
			try {
				iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, TSqlDbNamedFactory.createOneIntParamList("id", harmId), null, false);
			} catch (ESqlDbException e) {
				throw new UdrException("Odczyt pozycji promocji dla wymiany danych z pcpos", e);
			}
			while (iter.next()) {
				final UdrStruct tariffProductStruct = iter.getCurrentValue();

				final int productId = UdrFactory.getKeyIdAsInt(tariffProductStruct.getFieldObjectValue("ProductId"));
				
				final TBasicUdrStruct product = new TBasicUdrStruct();
				product.addStringValue("ProductExtId", String.valueOf(productId));
				product.addIntegerValue("PriceLevel", 1);
				product.addBigDecimalValue("Price", tariffProductStruct.getFieldBigDecimalValue("SellPrice"));
				
				result.addElement(product);
			}
			iter.close();
			iter = null;
			
			return result;
		}
		
		/**
		 * Resolves activity in three steps. A tariff flag other than 1 is returned as is, with no
		 * further queries. A shop assignment of 1 returns 1. Otherwise an existing group
		 * assignment overrides. Examples: tariff 1, shop 0, group 1 gives 1; tariff 1, shop 0, no
		 * group row gives 0; tariff 1, no shop row, group 0 gives 0; tariff 1 with no rows at all
		 * gives 1.
		 */
		int isActive(final Object isActiveFromTariff, final int harmId) throws UdrException {
			int isActive = 1;
	        
			int fromTariff = UdrFactory.getKeyIdAsInt(isActiveFromTariff); 
			if (fromTariff != 1) {
				return fromTariff; 
	        } 

	        // aktywność cennika jest równa 1: 
	        // weryfikujemy aktywność cennika dla punktu sprzedaży
	        // i ewentualnie cennika dla grupy punktów sprzedaży
			isActive = fromTariff;
	        
	        int fromShop = this.getIsActiveFromRelatedTable(harmId, true);
	        // -1 means no non-null assignment was found, so the tariff's 1 stays in place.
	        if (fromShop == -1) {
	        	;
	        } else if (fromShop == 1) { // aktywny
	        	isActive = fromShop;
	        	return isActive;
	        } else {
	        	isActive = fromShop;
	        }
	        
	        
	        // When a group value is present, it overrides a non-1 shop value.
	        int fromShopGroup = this.getIsActiveFromRelatedTable(harmId, false);
	        if (fromShopGroup == -1) {
	        	;
	        } else {
	        	isActive = fromShopGroup;
	        }
	        
			return isActive;
		}
		
		/**
		 * Returns the IsActive of the newest assignment row with a non-null flag for this tariff
		 * and the configured shop or group, or -1 when there is none.
		 */
		@SuppressWarnings("unchecked")
		private int getIsActiveFromRelatedTable(final int harmId, final boolean isShop) throws UdrException {
	        final String column = "IsActive";
	        final String tableName = isShop ? "TariffShops" : "TariffShopGroups";
	        final String relColumn = isShop ? "ShopId" : "GroupId";
	        
	        // Only the fixed column and table names chosen above are formatted into the text; the
	        // ids travel as bound parameters.
	        final String query = String.format("SELECT %s FROM %s WHERE %s = :relatedId AND TariffId = :tariffId ORDER BY LastUpdate DESC", column, tableName, relColumn);

	        final ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
	        params.add(TSqlDbNamedFactory.createParam("relatedId", isShop ? this.shopId : this.shopGroupId));
	        params.add(TSqlDbNamedFactory.createParam("tariffId", harmId));

	        final UdrRowConverter converter = TSqlDbNamedFactory.createOneIntUdrRowConverter(column, column);
	        
	        // rekordy posortowane od najnowszego; brany jest pierwszy niepusty

			UdrClosableIterator iter = null;
			try {
				iter = TSqlDbNamedFactory.readIteratorWithRowConv(this.dbRes, query, params, converter, false);
			} catch (ESqlDbException e) {
				throw new UdrException("Odczyt przydziału promocji dla wymiany danych z pcpos", e);
			}
			Integer result = null;
	        // Stops at the first non-null value. With rows null, 0, 1 in LastUpdate-descending
	        // order, the result is 0.
	        while (iter.next() && result == null) {
				final UdrStruct tariffStruct = iter.getCurrentValue();
	            result = tariffStruct.getFieldIntegerValue(column);
	        }
			iter.close();
			iter = null;
			
	        return result != null ? result.intValue() : -1;
		}
    	
    }    
}
