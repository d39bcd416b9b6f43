/*
 * Reads and writes customer contracts and their three child tables (products with prices, linked
 * shops, linked shop groups) through named-parameter SQL run by TSqlDbNamedFactory. Private string
 * helpers build each statement from shared fragments, and the public methods bind parameters and
 * choose a row converter. The nested converters turn raw result rows into UdrStruct values.
 * Writers wrap their statements in a transaction that is started, committed or rolled back through
 * the loc* helpers. Every method that takes a resource either releases it when its freeConnection
 * flag is set or, in several readers, releases it unconditionally, so callers must not reuse a
 * resource they handed over for release.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * All members are static and stateless; the only shared inputs are the ISqlDbResource that carries
 * the connection and transaction, and the IUdrIdFactory that converts between UdrIdentifier values
 * and the integer keys stored in the tables.
 */
public class TDbLibContract {
    /**
     * Base column list for the Contract table; JContractConverter looks these columns up by name,
     * so renaming a column here means changing the converter too; LastUpdate and Creation are
     * selected but the converter does not copy them.
     */
    private static String selectQuery() {
    	return  "SELECT " +
    			"Contract.ContractId," +
    			"Contract.CustomerId," +
    			"Contract.Name," +
    			"Contract.IsActive," +
    			"Contract.ContractType," +
    			"Contract.ContractStart," +
    			"Contract.ContractEnd," +
    			"Contract.Priority," +
    			"Contract.Desc1," +
    			"Contract.Desc2," +
    			"Contract.Desc3," +
    			"Contract.Desc4," +
    			"Contract.LastUpdate," +
    			"Contract.Creation " +
    			" FROM Contract ";
    }

    /**
     * Column list for ContractProducts; JContractProductConverter keeps only ContractId, ProductId
     * and Price from it.
     */
    private static String selectContractProductsQuery() {
        return  "SELECT " +
                "ContractProducts.ContractId," +
                "ContractProducts.ProductId," +
                "ContractProducts.Price," +
                "ContractProducts.LastUpdate," +
                "ContractProducts.Creation " +
                " FROM ContractProducts ";
    }

    /**
     * ShopId is aliased as Id so that JContractShopAndShopGroupConverter, which reads a column
     * called Id, can convert both shop rows and shop-group rows.
     */
    private static String selectContractShopsQuery() {
        return  "SELECT " +
                "ContractShops.ContractId," +
                "ContractShops.IsActive," +
                "ContractShops.ShopId as Id," +
                "ContractShops.LastUpdate," +
                "ContractShops.Creation " +
                " FROM ContractShops ";
    }

    /**
     * GroupId gets the same Id alias as ShopId in the shops query, letting one converter serve
     * both child tables.
     */
    private static String selectContractShopGroupsQuery() {
        return  "SELECT " +
                "ContractShopGroups.ContractId," +
                "ContractShopGroups.IsActive," +
                "ContractShopGroups.GroupId as Id," +
                "ContractShopGroups.LastUpdate," +
                "ContractShopGroups.Creation " +
                " FROM ContractShopGroups ";
    }

    private static String readContractProductsQuery() {
        return selectContractProductsQuery() + " WHERE ContractProducts.ContractId=:ContractId";
    }

    private static String readContractShopsQuery() {
        return selectContractShopsQuery() + " WHERE ContractShops.ContractId=:ContractId";
    }

    /**
     * Expands group links into shops: it returns every Shop whose GroupId matches a group actively
     * linked to the contract (IsActive=1), so shops reached only through an inactive group link
     * are left out.
     */
    private static String readContractShopsQueryByShopGroupId() {
        return "SELECT S.ShopId FROM Shop S,ContractShopGroups CSG " +
                "WHERE  S.GroupId=CSG.GroupId AND CSG.ContractId=:ContractId AND CSG.IsActive=1";
    }

    private static String readContractShopGroupsQuery() {
        return selectContractShopGroupsQuery() + " WHERE ContractShopGroups.ContractId=:ContractId";
    }

    /**
     * CustomerId is selected as well, but the readers that use this query convert only ContractId.
     */
    private static String readIdQuery() {
    	return "SELECT ContractId,CustomerId FROM Contract ";
    }

    /**
     * The comparison is >=, so a row whose LastUpdate equals the passed time is returned again on
     * the next incremental read.
     */
    private static String readIdQuerySinceLastUpdate() {
        return readIdQuery() + "WHERE LastUpdate>=:LastUpdate";
    }

    private static String readQuery()
    {
    	return selectQuery() + " WHERE Contract.ContractId=:ContractId";
    }

    private static String readAllOrderByIdQuery() {
        return selectQuery() + " order by Contract.ContractId";
    }

    /**
     * Only the SET list, with no WHERE clause; it is usable only after updateContractNowDateQuery
     * appends LastUpdate and the ContractId condition. Creation is never touched on update.
     */
    private static String updateContractQuery()
    {
        return  "UPDATE Contract SET " +
                "Name=:Name," +
                "CustomerId=:CustomerId," +
                "IsActive=:IsActive," +
                "ContractType=:ContractType," +
                "ContractStart=:ContractStart," +
                "ContractEnd=:ContractEnd," +
                "Priority=:Priority," +
                "Desc1=:Desc1," +
                "Desc2=:Desc2," +
                "Desc3=:Desc3," +
                "Desc4=:Desc4";
    }

    /**
     * The leading comma continues the SET list of updateContractQuery, so LastUpdate is stamped by
     * the database clock rather than by a bound parameter.
     */
    private static String updateContractNowDateQuery() {
        return updateContractQuery() + " ,LastUpdate=getdate() WHERE ContractId=:ContractId";
    }

    private static String updateContractProductQuery() {
        return "UPDATE ContractProducts SET Price=:Price";
    }

    /**
     * The row is located by the pair ContractId and ProductId, so both parameters must be bound
     * along with Price.
     */
    private static String updateContractProductNowDateQuery() {
        return updateContractProductQuery() +
                " ,LastUpdate=getdate() WHERE ContractId=:ContractId AND ProductId=:ProductId";
    }

    private static String updateContractShopQuery() {
        return "UPDATE ContractShops SET IsActive=:IsActive";
    }

    private static String updateContractShopNowDateQuery() {
        return updateContractShopQuery() +
                " ,LastUpdate=getdate() WHERE ContractId=:ContractId AND ShopId=:ShopId";
    }

    private static String updateContractShopGroupQuery() {
        return "UPDATE ContractShopGroups SET IsActive=:IsActive";
    }

    private static String updateContractShopGroupNowDateQuery() {
        return updateContractShopGroupQuery() +
                " ,LastUpdate=getdate() WHERE ContractId=:ContractId AND GroupId=:GroupId";
    }

    /**
     * The VALUES list is left open on purpose; the NowDate variant appends two getdate() calls for
     * Creation and LastUpdate and the closing parenthesis, giving
     * "...,:Desc4,getdate(),getdate())".
     */
    private static String insertContractQuery()
    {
        return  "INSERT INTO Contract(CustomerId,Name,IsActive,ContractType,ContractStart,ContractEnd,Priority,Desc1,Desc2,Desc3,Desc4,Creation,LastUpdate) " +
                "VALUES(:CustomerId,:Name,:IsActive,:ContractType,:ContractStart,:ContractEnd,:Priority,:Desc1,:Desc2,:Desc3,:Desc4";
    }

    private static String insertContractNowDateQuery() {
        return insertContractQuery() + ",getdate(),getdate()" + ")";
    }

    /**
     * Left open in the same way as insertContractQuery; it only becomes a complete statement
     * through insertContractProductNowDateQuery.
     */
    private static String insertContractProductQuery()
    {
        return  "INSERT INTO ContractProducts(ContractId,ProductId,Price,Creation,LastUpdate) " +
                "VALUES(:ContractId,:ProductId,:Price";
    }

    private static String insertContractProductNowDateQuery() {
        return insertContractProductQuery() + ",getdate(),getdate()" + ")";
    }

    /**
     * Left unclosed like the other insert prefixes; insertContractShopNowDateQuery adds the
     * timestamps and the closing parenthesis.
     */
    private static String insertContractShopQuery()
    {
        return  "INSERT INTO ContractShops(ContractId,ShopId,IsActive,Creation,LastUpdate) " +
                "VALUES(:ContractId,:ShopId,:IsActive";
    }

    private static String insertContractShopNowDateQuery() {
        return insertContractShopQuery() + ",getdate(),getdate()" + ")";
    }

    private static String insertContractShopGroupQuery()
    {
        return  "INSERT INTO ContractShopGroups(ContractId,GroupId,IsActive,Creation,LastUpdate) " +
                "VALUES(:ContractId,:GroupId,:IsActive";
    }

    private static String insertContractShopGroupNowDateQuery() {
        return insertContractShopGroupQuery() + ",getdate(),getdate()" + ")";
    }

    /**
     * A soft delete: the contract row stays and only IsActive becomes 0. LastUpdate is bumped so
     * that incremental readers using LastUpdate>=:LastUpdate see the change. Child rows are left
     * as they are.
     */
    private static String deleteContractQuery()
    {
    	return "UPDATE Contract SET IsActive=0,LastUpdate=getdate() WHERE ContractId=:ContractId";
    }

    /**
     * Reverses deleteContractQuery by setting IsActive back to 1 and bumping LastUpdate.
     */
    private static String restoreContractQuery()
    {
        return "UPDATE Contract SET IsActive=1,LastUpdate=getdate() WHERE ContractId=:ContractId";
    }

    /**
     * Unlike the contract itself, a product link is removed physically; contractWrite uses this
     * for rows listed under ContractProductsToDelete.
     */
    private static String deleteContractProductQuery()
    {
        return "DELETE FROM ContractProducts WHERE ContractId=:ContractId AND ProductId=:ProductId";
    }

    /**
     * Matches active contracts whose ContractEnd is still in the future (there is no start-date
     * check) and whose ContractType is not 1, and that list the given product.
     */
    private static String selectContractNameListThatHaveProduct()
    {
        return "SELECT Name From Contract T, ContractProducts TP WHERE " +
               "T.ContractId = TP.ContractId AND T.IsActive=1 AND T.ContractEnd>getdate() AND TP.ProductId=:ProductId AND CustomerId=:CustomerID AND T.ContractType<>1";
    }

    /**
     * Builds one placeholder per product so that the IN list matches the parameters bound by
     * readContractNameListThatHaveProducts. For length 3 the tail is "TP.ProductId
     * in(:ProductId0,:ProductId1,:ProductId2)"; for length 0 it is "in()".
     */
    private static String selectContractNameListThatHaveProducts(int length)
    {
        String Query = "SELECT Name From Contract T, ContractProducts TP " +
                       "WHERE T.ContractId = TP.ContractId AND T.IsActive=1 AND T.ContractEnd>getdate() AND CustomerId=:CustomerId AND T.ContractType<>1 AND TP.ProductId in(";
        for (int i=0;i<length;i++)
        {
          // The comma goes before every placeholder except the first, so the list has no leading
          // or trailing comma.
          if (i!=0) Query=Query+",";
          Query=Query+":ProductId"+i;
        }
        return Query+")";
    }



    /**
     * Soft-deletes one contract inside its own transaction and returns a small struct holding only
     * ContractId and IsActive=false, built locally rather than read back from the database.
     */
    public static UdrStruct contractDeleteById (UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory,boolean freeConnection) throws EDbControllerException, EDbNoneTransactionException
    {
        try
        {
            locStartTransaction(resource);
            // The empty string and the false flag are passed unchanged to
            // TSqlDbNamedFactory.write; the contract id is converted to an int parameter named
            // ContractId through the id factory.
            TSqlDbNamedFactory.write(resource,deleteContractQuery(),TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),"",false);
            locCommitTransaction(resource);
        }
        catch (EDbNoneTransactionException ex)
        {
            // A failed commit reaches here as EDbNoneTransactionException from
            // locCommitTransaction, so the rollback also covers that case; rollback failures are
            // only printed.
            locRollbackTransaction(resource);
            throw new EDbControllerException("Błąd w funkcji TDbLibContract.ContractDeleteById " + ex.getMessage(), ex);
        }
        catch (ESqlDbException ex)
        {
            locRollbackTransaction(resource);
			throw new EDbControllerException("Błąd w funkcji TDbLibContract.ContractDeleteById "+ex.getMessage(),ex);
        }
        finally
        {
        	// The release runs after the commit or rollback, so the transaction is finished before
        	// the connection is handed back.
        	if (freeConnection) resource.release();
        }

        // This line is reached only when no exception was thrown, so the returned struct describes
        // a committed change.
        TBasicUdrStruct row=new TBasicUdrStruct();
  	    row.addIdentifierValue("ContractId", contractId);
  	    row.addBooleanValue("IsActive", false);
  	    return row;
    }

    /**
     * Composes "SELECT CP.* FROM Contract C, ContractProducts CP WHERE ... AND (shop or group
     * link) AND customer and product AND the date window". Binding the same instant to
     * ContractStart and ContractEnd keeps only contracts whose period contains that instant.
     */
    private static String readContractProductByProductIdShopIdCustomerId()
    {
        return "SELECT CP.*" + getFromContractAndContractProducts() + getWhereForContractProductIdByShopIdCustomerIdProductId() + " AND C.ContractStart<=:ContractStart AND C.ContractEnd>=:ContractEnd";
    }

    /**
     * Joins the shop/group link filter and the customer/product filter with the leading " AND "
     * needed after getFromContractAndContractProducts.
     */
    private static String getWhereForContractProductIdByShopIdCustomerIdProductId() {
        return " AND " + getWhereForContractIdByShopIdByShopsAndShopGroups() + getWhereForCustomerIdProductId();

    }

    /**
     * Same as the previous fragment but without the product condition, for queries that list
     * products instead of matching one.
     */
    private static String getWhereForContractProductIdByShopIdCustomerId() {
        return " AND " + getWhereForContractIdByShopIdByShopsAndShopGroups() +
                "AND C.CustomerId=:CustomerId ";

    }

    private static String getWhereForCustomerIdProductId() {
        return " AND C.CustomerId=:CustomerId  AND CP.ProductId=:ProductId ";

    }

    /**
     * The FROM part ends inside an open WHERE with the join condition and C.IsActive<>0, so every
     * fragment added after it must start with AND.
     */
    private static String getFromContractAndContractProducts() {
        return " FROM Contract C , ContractProducts CP WHERE " +
                    "CP.ContractId=C.ContractId AND " +
                    "C.IsActive<>0 ";
    }

    /**
     * A contract qualifies if the shop is linked directly through an active ContractShops row, or
     * if the shop's group is linked through an active ContractShopGroups row. The shop id appears
     * twice, as :ShopId1 and :ShopId2, so callers bind both names to the same value.
     */
    private static String getWhereForContractIdByShopIdByShopsAndShopGroups() {
        return "(C.ContractId IN (SELECT ContractId" +
                    " FROM ContractShops CS" +
                    " WHERE CS.ShopId = :ShopId1 AND CS.IsActive<>0) " +
                    "OR " +
                    " C.ContractId IN( SELECT ContractId FROM ContractShopGroups CSG,Shop S" +
                      " WHERE CSG.GroupId=S.GroupId AND S.ShopId=:ShopId2 AND CSG.IsActive<>0))";
    }

    /**
     * Highest priority first, so a reader that takes only the first row gets the top-priority
     * matching contract.
     */
    private static String readContractProductByProductIdShopIdCustomerIdHighestPrioriti(){
        return readContractProductByProductIdShopIdCustomerId() + " ORDER BY C.Priority DESC";
    }

    private static String readContractProductByProductIdShopIdCustomerIdHighestPrioritiBad(){
        return "SELECT CP.* FROM " +
                " Contract C LEFT OUTER JOIN ContractShops CS ON CS.ContractId=C.ContractId" +
                " LEFT OUTER JOIN ContractShopGroups CSG ON CSG.ContractId=c.ContractId" +
                " LEFT OUTER JOIN Shop S ON CS.ShopId=:ShopId2 AND CS.ShopId=s.Shopid AND CS.IsActive<>0 AND CS.ContractId=C.ContractId" +
                " LEFT OUTER JOIN ShopGroup SG ON CSG.ContractId=C.ContractId AND CSG.IsActive<>0 AND CSG.GroupId=SG.GroupId AND S.GroupId=SG.GroupId AND S.ShopId=:ShopId," +
                " ContractProducts CP" +
                " WHERE C.ContractId=CP.ContractId " +
                "AND CP.ProductId=:ProductId " +
                "AND C.IsActive<>0 " +
                "AND C.CustomerId=:CustomerId " +
                "AND C.ContractStart<=:ContractStart " +
                "AND C.ContractEnd>=:ContractEnd " +
                "ORDER BY C.Priority DESC";
    }

    /**
     * Finds the price row of the highest-priority active contract of the customer that covers the
     * product at the given shop and is in force at contractDateTime; returns null when nothing
     * matches.
     */
    public static UdrStruct readContractProductByProductAndShopAndCustomerId(Integer productId, Integer shopId, Integer customerId,
			IDateTime contractDateTime, ISqlDbResource resource, IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException
	{
		UdrClosableIterator iterator = null;

        try
		{
            ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
            // Both placeholder names of getWhereForContractIdByShopIdByShopsAndShopGroups get the
            // same shop id.
            params.add(TSqlDbNamedFactory.createParam("ShopId1", shopId));
            params.add(TSqlDbNamedFactory.createParam("ShopId2", shopId));
            params.add(TSqlDbNamedFactory.createParam("ProductId", productId));
            params.add(TSqlDbNamedFactory.createParam("CustomerId", customerId));
            // The same instant goes into both the ContractStart<= and the ContractEnd>=
            // conditions, selecting contracts valid at that moment.
            params.add(TSqlDbNamedFactory.createParam("ContractStart", contractDateTime));
            params.add(TSqlDbNamedFactory.createParam("ContractEnd", contractDateTime));

            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, readContractProductByProductIdShopIdCustomerIdHighestPrioriti(),
                                                                   params,new JContractProductConverter(udrIdFactory), freeConnection);
            // Only the first row of the Priority DESC ordering is used; lower-priority matches are
            // ignored.
            if (!iterator.next()) return null;
            return iterator.getCurrentValue();
		}
		catch (ESqlDbException e)
		{
  		    throw new EDbControllerException(e.getMessage(), e);
		}
		catch (UdrException e)
		{
		    throw new EDbControllerException(e.getMessage(), e);
		} finally
		{
			// The iterator is closed here whether or not freeConnection is set.
			if (iterator != null) iterator.close();
		}
	}

    /**
     * Restricts to active contracts (IsActive=1) that list the product; callers add more AND
     * conditions after it.
     */
    private static String getFromContractsOfProduct()
    {
        return "FROM ContractProducts CP,Contract C " +
               "WHERE C.IsActive=1 AND C.ContractId=CP.ContractId AND CP.ProductId=:ProductId";
    }

    private static String selectContractsOfProduct()
    {
        return "SELECT * " + getFromContractsOfProduct();
    }

    private static String selectContractsOfProductAndCustomer()
    {
        return selectContractsOfProduct()  +
               " AND C.CustomerId=:CustomerId";
    }

    /**
     * Opening fragment for the shop-aware count queries; it needs a FROM fragment after it.
     */
    private static String selectCountAllAsContrCount(){
        return "SELECT Count(*) AS ContrCount ";

    }

    /**
     * Counts active contracts of one customer that list the product, with no date condition; this
     * is the ALL case and the base for the expired, current and future variants.
     */
    private static String selectContractCounts()
    {
        String Calc="SELECT Count(*) AS ContrCount " +
                    getFromContractsOfProduct()+
                    " AND C.CustomerId=:CustomerId";
        return  Calc;
    }

    /**
     * Shop-aware count: active contracts of the customer that list the product and are linked to
     * the shop directly or through its group.
     */
    private static String selectContractCountsForShop()
    {
        String Calc=  selectCountAllAsContrCount() + getFromContractAndContractProducts() +
                      getWhereForContractProductIdByShopIdCustomerIdProductId();
        return  Calc;
    }

    /**
     * Selects which date window the count methods add on top of the base count; ALL adds none.
     */
    public enum ContractCountType {
        ALL, EXPIRED, CURRENT, FUTURE
    }

    /**
     * Counts the supplier's active contracts for a product, narrowed by selectionType; despite the
     * parameter name, the supplier id is bound to CustomerId.
     */
    public static int readContractsCountForProductAndSupplier(UdrIdentifier supplierId, UdrIdentifier productId, IUdrIdFactory udrIdFactory,
                                                              ISqlDbResource resource, boolean freeConn, ContractCountType selectionType
    ) throws UdrException, ESqlDbException
    {
        try{
            ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(productId)));
            params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(supplierId)));
            // ALL keeps this base query because the switch has no case for it.
            String calculatingString = selectContractCounts();
            switch (selectionType) {
                case EXPIRED:
                    calculatingString = selectExpiredContractsCount();
                    break;
                case CURRENT:
                    calculatingString = selectCurrentContractsCount();
                    break;
                case FUTURE:
                    calculatingString = selectFutureContractsCount();
                    break;
            }
            // The count comes back in a column aliased ContrCount and is converted to an integer
            // field of the same name.
            UdrStruct row= TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                    calculatingString,
                    params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ContrCount","ContrCount"),
                    freeConn);
            // A missing row yields 0, so callers never receive null.
            if (row==null) return 0;
            return row.getFieldIntegerValue("ContrCount");
        }
        finally
        {
            // The release runs in finally, so it also happens when the query throws.
            if (freeConn) resource.release();
        }
    }

    /**
     * Same as readContractsCountForProductAndSupplier but limited to contracts reachable from the
     * given shop directly or through its group.
     */
    public static int readContractsCountForProductAndSupplierAndShop (
                UdrIdentifier supplierId,
                UdrIdentifier shopId,
                UdrIdentifier productId,
                IUdrIdFactory uridFactory,
                ISqlDbResource resource,
                boolean freeConn,
                ContractCountType selectionType
    ) throws UdrException, ESqlDbException
    {
        try{
            ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("ProductId", uridFactory.getIntFromId(productId)));
            params.add(TSqlDbNamedFactory.createParam("CustomerId", uridFactory.getIntFromId(supplierId)));
            // The shop fragment needs both ShopId1 and ShopId2, so the shop id is bound under each
            // name.
            params.add(TSqlDbNamedFactory.createParam("ShopId1", uridFactory.getIntFromId(shopId)));
            params.add(TSqlDbNamedFactory.createParam("ShopId2", uridFactory.getIntFromId(shopId)));
            // ALL falls through to this base count since the switch has no case for it.
            String calculatingString = selectContractCountsForShop();
            switch (selectionType) {
                case EXPIRED:
                    calculatingString = selectExpiredContractsCountForShop();
                    break;
                case CURRENT:
                    calculatingString = selectCurrentContractsCountForShop();
                    break;
                case FUTURE:
                    calculatingString = selectFutureContractsCountForShop();
                    break;
            }

            UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                    calculatingString,
                    params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ContrCount", "ContrCount"),
                    freeConn);
            // An absent row counts as zero.
            if (row == null) return 0;
            return row.getFieldIntegerValue("ContrCount");
        }
        finally
        {
            if (freeConn) resource.release();
        }
    }

    /**
     * Each variant appends one date condition to the shop-aware base count.
     */
    private static String selectExpiredContractsCountForShop() {
        return selectContractCountsForShop() + getExpiredSelection();
    }

    private static String selectCurrentContractsCountForShop() {
        return selectContractCountsForShop() + getCurrentContractSelection();
    }

    private static String selectFutureContractsCountForShop() {
        return selectContractCountsForShop() + getFutureSelection();
    }

    private static String selectExpiredContractsCount() {
        return selectContractCounts()+ getExpiredSelection();
    }

    /**
     * Strictly before now: a contract ending exactly at the current database time is not counted
     * as expired.
     */
    private static String getExpiredSelection() {
        return " AND C.ContractEnd<getDate()";
    }

    private static String selectCurrentContractsCount() {
        return selectContractCounts() + getCurrentContractSelection();
    }

    /**
     * Both bounds are strict, so a contract starting or ending exactly at the current time is
     * neither current nor, by the other two fragments, future or expired.
     */
    private static String getCurrentContractSelection() {
        return " AND C.ContractEnd>getDate() AND C.ContractStart<getDate()";
    }

    private static String selectFutureContractsCount() {
        return  selectContractCounts() + getFutureSelection();
    }

    /**
     * Strictly after now; together with the current and expired fragments this splits time at the
     * database clock.
     */
    private static String getFutureSelection() {
        return  " AND C.ContractStart>getDate()";
    }


    /**
     * Distinct product ids only, so a product listed on several matching contracts is returned
     * once.
     */
    private static String selectDistinctProductId(){
        return  "SELECT DISTINCT(CP.ProductId)";
    }

    /**
     * Distinct products on the customer's active contracts reachable from the shop, with no date
     * restriction.
     */
    private static String readDistinctContractProductByShopIdCustomerId() {
        return   selectDistinctProductId() + getFromContractAndContractProducts() + getWhereForContractProductIdByShopIdCustomerId();
    }

    private static String readDistinctContractProductByShopIdCustomerIdCurrent() {
        return   readDistinctContractProductByShopIdCustomerId() + getCurrentContractSelection();
    }


    private static String selectDistinctProductsOnContractsForCustomer()
    {
        return "SELECT Distinct(ProductId) FROM ContractProducts CP , Contract C "+
                "WHERE C.ContractId=CP.ContractId AND C.CustomerId=:CustomerId AND C.IsActive=1";
    }

    /**
     * Lists the distinct product ids on the supplier's active contracts linked to the shop
     * directly or through its group, as UdrIdentifier values; the supplier id is bound to
     * CustomerId.
     */
    public static UdrClosableIterator readProductsOnActiveContractsForShop(   UdrIdentifier supplierId,
                                                                             UdrIdentifier shopId,
                                                                             IUdrIdFactory uridFactory,
                                                                             ISqlDbResource resource,
                                                                             boolean freeConn) throws UdrException, ESqlDbException
    {
        try{
            ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("CustomerId", uridFactory.getIntFromId(supplierId)));
            // Both shop placeholders get the same id, as the shared fragment requires.
            params.add(TSqlDbNamedFactory.createParam("ShopId1", uridFactory.getIntFromId(shopId)));
            params.add(TSqlDbNamedFactory.createParam("ShopId2", uridFactory.getIntFromId(shopId)));
            UdrClosableIterator iterator =  TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    readDistinctContractProductByShopIdCustomerId(),
                    params,
                    TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("ProductId",uridFactory),
                    freeConn);
            return iterator;
        }
        finally
        {
            if (freeConn) resource.release();
        }

    }

    /**
     * Mirror of contractDeleteById: sets IsActive back to 1 in its own transaction and returns a
     * locally built struct with ContractId and IsActive=true.
     */
    public static UdrStruct contractRestoreById (UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory,boolean freeConnection) throws EDbControllerException, EDbNoneTransactionException
    {
        try
        {
            locStartTransaction(resource);
            TSqlDbNamedFactory.write(resource,restoreContractQuery(),TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),"",false);
            locCommitTransaction(resource);
        }
        catch (EDbNoneTransactionException ex)
        {
            // Commit failures arrive here as EDbNoneTransactionException, so they are rolled back
            // too.
            locRollbackTransaction(resource);
            throw new EDbControllerException("Błąd w funkcji TDbLibContract.contractRestoreById " + ex.getMessage(), ex);
        }
        catch (ESqlDbException ex)
        {
            locRollbackTransaction(resource);
			throw new EDbControllerException("Błąd w funkcji TDbLibContract.contractRestoreById "+ex.getMessage(),ex);
        }
        finally
        {
        	if (freeConnection) resource.release();
        }

        // Built only after a successful commit; the values are not read back from the table.
        TBasicUdrStruct row=new TBasicUdrStruct();
  	    row.addIdentifierValue("ContractId", contractId);
  	    row.addBooleanValue("IsActive", true);
  	    return row;
    }

    /**
     * Picks the customer's active, currently valid contract for the product whose Priority equals
     * the highest Priority among that customer's contracts listing the product. The subquery takes
     * the maximum with no IsActive or date condition. Price comes from ContractProducts.
     */
    private static String selectCurrentContractInfo() {
        return "SELECT C.ContractId,CP.Price, C.Name,C.ContractType FROM Contract C, ContractProducts CP " +
               "WHERE C.ContractId=CP.ContractId AND C.CustomerId=:CustomerId AND CP.ProductId=:ProductId " +
               "AND C.IsActive=1 " +
               "AND Priority=(SELECT MAX(C1.Priority) FROM Contract C1,ContractProducts CP1 WHERE C1.CustomerId=C.CustomerId AND C1.ContractId=CP1.ContractId AND CP1.ProductId=CP.ProductId)" +
               getCurrentContractSelection();
    }

    /**
     * Returns ContractId, Name, ContractType and Price for the top-priority current contract of
     * the customer for the product, or null when there is none.
     */
    public static UdrStruct readCurrentContractInfo(UdrIdentifier customerId, UdrIdentifier productId, ISqlDbResource resource,
                                                    IUdrIdFactory udrIdFactory, boolean freeConnection) throws UdrException, ESqlDbException
    {
        try{
            ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
            params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(customerId)));
            params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(productId)));

            UdrClosableIterator iterator=TSqlDbNamedFactory.readIteratorWithRowConv(resource,selectCurrentContractInfo(),params,new JCurrentContractInfoConverter(udrIdFactory),freeConnection);
            UdrStruct struct = null;
            // Only the first row is kept; if several contracts share the top priority, which one
            // comes first depends on the database.
            if (iterator.next()){
                struct = iterator.getCurrentValue();
            }
            // The iterator is closed before returning.
            iterator.close();
            return struct;
        }
        finally {
            if (freeConnection) resource.release();
        }

    }

    /**
     * Collects the names of the customer's active, unexpired contracts of any type except 1 that
     * list the product into a table field called ContractNames.
     */
    public static UdrStruct readContractNameListThatHaveProduct(UdrIdentifier customerId, UdrIdentifier productId,
    														    ISqlDbResource resource,IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException
    {
		try
		{
			ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(customerId)));
			params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(productId)));

			UdrClosableIterator iterator=TSqlDbNamedFactory.readIteratorWithRowConv(resource,selectContractNameListThatHaveProduct(),params,new JContractNameConverter(udrIdFactory),freeConnection);
			TBasicUdrStruct result=new TBasicUdrStruct();
			// Each element is a one-field struct with Name, as produced by JContractNameConverter;
			// an empty result still yields an empty table.
			TBaseUdrTable names =new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

			while (iterator.next())
			{
          	  names.addElement(iterator.getCurrentValue());
			}

			result.addTableValue("ContractNames", names);
  	        return result;
		}
		catch (ESqlDbException ex)
		{
			throw new EDbControllerException("Błąd w funkcji TDbLibContract.readContractNameListThatHaveProduct "+ex.getMessage(),ex);
		}
		catch (UdrException ex)
		{
			throw new EDbControllerException("Błąd w funkcji TDbLibContract.readContractNameListThatHaveProduct "+ex.getMessage(),ex);
		}
        finally
        {
            if (freeConnection) resource.release();
        }
    }

    /**
     * Multi-product version of readContractNameListThatHaveProduct: one placeholder per element of
     * products, collected into ContractNames. A contract listing several of the products appears
     * once per matching product, since there is no DISTINCT.
     */
    public static UdrStruct readContractNameListThatHaveProducts(UdrIdentifier customerId, UdrIdentifier[] products,
            ISqlDbResource resource, IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException, EDbNoneTransactionException
    {
        try
        {
            ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
            params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(customerId)));
            // The names ProductId0, ProductId1 and so on must match the placeholders that
            // selectContractNameListThatHaveProducts generates for the same length.
            for (int i=0;i<products.length;i++)
                params.add(TSqlDbNamedFactory.createParam("ProductId"+i, udrIdFactory.getIntFromId(products[i])));


            // The last argument is the literal true, not freeConnection.
            UdrClosableIterator iterator=TSqlDbNamedFactory.readIteratorWithRowConv(resource,selectContractNameListThatHaveProducts(products.length),params,new JContractNameConverter(udrIdFactory),true);
            TBasicUdrStruct result=new TBasicUdrStruct();
            TBaseUdrTable names =new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while (iterator.next())
            {
                names.addElement(iterator.getCurrentValue());
            }

            result.addTableValue("ContractNames", names);
            return result;
        }
        catch (ESqlDbException ex)
        {
            throw new EDbControllerException("Błąd w funkcji TDbLibContract.readContractNameListThatHaveProduct "+ex.getMessage(),ex);
        }
        catch (UdrException ex)
        {
            throw new EDbControllerException("Błąd w funkcji TDbLibContract.readContractNameListThatHaveProduct "+ex.getMessage(),ex);
        }
        finally
        {
            if (freeConnection) resource.release();
        }
    }


    /**
     * Reads one contract by id into the field layout of JContractConverter (Type, Start, End
     * rather than the column names). contractWrite calls this with freeConnection false to reload
     * the saved row.
     */
    public static UdrStruct ContractReadById(UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory,boolean freeConnection) throws EDbControllerException
   	{
	    try
		{
		    // readStructWithRowConv gets the text "error ContractReadById" in addition to the
		    // usual arguments; its use is inside TSqlDbNamedFactory.
		    return TSqlDbNamedFactory.readStructWithRowConv(resource,
													   readQuery(),
													   TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),
												       new JContractConverter(udrIdFactory),"error ContractReadById",freeConnection);
	    }
    	catch(ESqlDbException e)
        {
        	throw new EDbControllerException(e.getMessage(),e);
        }
    	finally
    	{
    		if (freeConnection) resource.release();
    	}
   	}


    /**
     * Returns an iterator over the contract's product rows (ContractId, ProductId, Price); the
     * caller owns the iterator and must close it.
     */
    public static UdrClosableIterator readContractProductsByIdIterator (UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException
	{
    	try
    	{
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                                                              readContractProductsQuery(),
                                                              TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),
                                                              new JContractProductConverter(udrIdFactory) , freeConnection);
    	}
    	catch (ESqlDbException e)
	    {
        	throw new EDbControllerException(e.getMessage(),e);
	    }
        finally
        {
            if (freeConnection) resource.release();
		}
	}

    /**
     * Iterates over the contract's direct shop links, including inactive ones, each with the shop
     * id in field Id and IsNew=false.
     */
    public static UdrClosableIterator readContractShopsByIdIterator (UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException
	{
        try
        {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                                                              readContractShopsQuery(),
                                                              TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),
                                                              new JContractShopAndShopGroupConverter(udrIdFactory) ,
                                                              freeConnection);
        }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(), e);
        }
        finally
        {
            if (freeConnection) resource.release();
        }
    }

    /**
     * Iterates over the shops reached through the contract's active group links, as single ShopId
     * identifiers.
     */
    public static UdrClosableIterator readContractShopsByShopGroupsByContractIdIteratorOnlyActive(UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException
    {
        try
        {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    readContractShopsQueryByShopGroupId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),
                    TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("ShopId",udrIdFactory) ,
                    freeConnection);
        }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(), e);
        }
        finally
        {
            if (freeConnection) resource.release();
        }
    }

    /**
     * Iterates over the contract's shop-group links, including inactive ones, in the same layout
     * as readContractShopsByIdIterator.
     */
    public static UdrClosableIterator readContractShopGroupsByIdIterator (UdrIdentifier contractId,ISqlDbResource resource,IUdrIdFactory udrIdFactory, boolean freeConnection) throws EDbControllerException
    {
        try
        {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    readContractShopGroupsQuery(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ContractId",contractId,udrIdFactory),
                    new JContractShopAndShopGroupConverter(udrIdFactory) ,
                    freeConnection);
        }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(), e);
        }
        finally
        {
            if (freeConnection) resource.release();
        }
    }


	/**
	 * Reads the whole Contract table ordered by ContractId for buffering; the resource is released
	 * in finally no matter how the call ends, and true is passed for freeing the connection.
	 */
	public static UdrClosableIterator ContractReadListForBuffer(IUdrIdFactory udrIdFactory,ISqlDbResource resource) throws EDbControllerException
	{
	    try
	    {
	    	ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
	    	return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                                                          readAllOrderByIdQuery(),
                                                          params,
                                                          new JContractConverter(udrIdFactory),
	    		                                          true);
	    }
	    catch (ESqlDbException e)
	    {
        	throw new EDbControllerException(e.getMessage(),e);
	    }
	    finally
	    {
	    	resource.release();
	    }
	}

	/**
	 * Iterates over every ContractId as a plain integer field; CustomerId is selected but dropped
	 * by the converter. The resource is released unconditionally.
	 */
	public static UdrClosableIterator readContractIdIterator(ISqlDbResource resource) throws EDbControllerException
    {
        try
        {
            ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    readIdQuery(),
                    params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ContractId","ContractId"),
                    true);
        }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(),e);
        }
        finally
        {
            resource.release();
        }
    }

    /**
     * Like readContractIdIterator but limited to contracts with LastUpdate at or after
     * lastUpdateTime.
     */
    public static UdrClosableIterator readContractIdSinceLastUpdateIterator(ISqlDbResource resource, IDateTime lastUpdateTime) throws EDbControllerException
    {
        try
        {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    readIdQuerySinceLastUpdate(),
                    getSelectSinceLastUpdateParam(lastUpdateTime),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ContractId","ContractId"),
                    true);
        }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(),e);
        }
        finally
        {
            resource.release();
        }
    }

    /**
     * Inserts the contract when the struct has no ContractId field, otherwise updates it, together
     * with its product, shop and group rows, in one transaction. Child statements run only in
     * WriteMode.NORMAL. It returns the contract as reread by ContractReadById. The struct must
     * carry Name, CustomerId, IsActive, Type, Start, End, Priority, Desc1 to Desc4, the
     * ContractProducts struct with its ContractProducts table, and the ContractShops and
     * ContractShopGroups tables; updates also need ContractProductsToDelete.
     */
    public static UdrStruct contractWrite(UdrStruct contract,ISqlDbResource resource,String rodzajZapisu,TDbLib.WriteMode writeMode,boolean lockResource,IUdrIdFactory udrIdFactory,boolean freeConnection) throws EDbControllerException, EDbNoneTransactionException
    {
        try
        {
            try
            {
                // The transaction is opened before any parameter is read, so a UdrException from a
                // missing field still leads to a rollback through the ESqlDbException path.
                locStartTransaction(resource);

                ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
                try
                {
                	// Stays -1 unless the NORMAL insert below runs; that value is then turned into
                	// the ContractId merged into the struct.
                	int id=-1;
                	// The presence of the ContractId field, not its value, decides between insert
                	// and update.
                	if (!contract.hasField("ContractId")){
                        params.add(TSqlDbNamedFactory.createParam("Name", contract.getFieldStringValue("Name")));
                        params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("CustomerId"))));
                        // The boolean field is stored as 1 or 0 in the IsActive column.
                        if (contract.getFieldBooleanValue("IsActive")) {
                            params.add(TSqlDbNamedFactory.createParam("IsActive",1));
                        }else {
                            params.add(TSqlDbNamedFactory.createParam("IsActive",0));
                        }
                        // The struct fields Type, Start and End feed the columns ContractType,
                        // ContractStart and ContractEnd, matching the names JContractConverter
                        // produces when reading.
                        params.add(TSqlDbNamedFactory.createParam("ContractType",contract.getFieldIntegerValue("Type")));
                        params.add(TSqlDbNamedFactory.createParam("ContractStart", contract.getFieldDateValue("Start")));
                        params.add(TSqlDbNamedFactory.createParam("ContractEnd", contract.getFieldDateValue("End")));
                        params.add(TSqlDbNamedFactory.createParam("Priority", contract.getFieldIntegerValue("Priority")));
                        params.add(TSqlDbNamedFactory.createParam("Desc1",contract.getFieldStringValue("Desc1")));
                        params.add(TSqlDbNamedFactory.createParam("Desc2",contract.getFieldStringValue("Desc2")));
                        params.add(TSqlDbNamedFactory.createParam("Desc3",contract.getFieldStringValue("Desc3")));
                        params.add(TSqlDbNamedFactory.createParam("Desc4",contract.getFieldStringValue("Desc4")));

                        if (writeMode==TDbLib.WriteMode.NORMAL) {
                            // The value returned by write is taken as the new contract's key, and
                            // rodzajZapisu is passed only to this statement; the child writes pass
                            // an empty string.
                            id = TSqlDbNamedFactory.write(resource, insertContractNowDateQuery(), params, rodzajZapisu, false);
                        }

                        TBasicUdrStruct contractId = new TBasicUdrStruct();
                        contractId.addIdentifierValue("ContractId", udrIdFactory.createFromInt(id));

                        // The merged struct now has ContractId, which the child loops read for
                        // each row and the final read-back in finally uses.
                        contract = UdrFactory.combineUdrStruct(contract, contractId);

                        if (writeMode==TDbLib.WriteMode.NORMAL) {
                            // Products sit one level deeper than shops and groups: a table named
                            // ContractProducts inside a struct field of the same name.
                            UdrTable products = contract.getFieldStructValue("ContractProducts").getFieldTableValue("ContractProducts");
                            for (int i = 0; i < products.getCount(); i++) {
                                params = new ArrayList<ISqlDbStatementNamedParam>();
                                UdrStruct row = (UdrStruct) products.getValue(i);
                                params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("ProductId"))));
                                params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                params.add(TSqlDbNamedFactory.createParam("Price", row.getFieldBigDecimalValue("Price")));
                                TSqlDbNamedFactory.write(resource, insertContractProductNowDateQuery(), params, "", false);
                            }

                            UdrTable shops = contract.getFieldTableValue("ContractShops");
                            for (int i = 0; i < shops.getCount(); i++) {
                                params = new ArrayList<ISqlDbStatementNamedParam>();
                                UdrStruct row = (UdrStruct) shops.getValue(i);
                                // Shop rows carry their key in field Id, the same layout
                                // JContractShopAndShopGroupConverter produces.
                                params.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("Id"))));
                                params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                if (row.getFieldBooleanValue("IsActive")) {
                                    params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
                                } else {
                                    params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
                                }
                                TSqlDbNamedFactory.write(resource, insertContractShopNowDateQuery(), params, "", false);
                            }

                            UdrTable shopGroups = contract.getFieldTableValue("ContractShopGroups");
                            for (int i = 0; i < shopGroups.getCount(); i++) {
                                params = new ArrayList<ISqlDbStatementNamedParam>();
                                UdrStruct row = (UdrStruct) shopGroups.getValue(i);
                                // For groups the Id field holds the group key and is bound to
                                // GroupId.
                                params.add(TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("Id"))));
                                params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                if (row.getFieldBooleanValue("IsActive")) {
                                    params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
                                } else {
                                    params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
                                }
                                TSqlDbNamedFactory.write(resource, insertContractShopGroupNowDateQuery(), params, "", false);
                            }
                        }
                	}else{
                        // Update branch: the same contract parameters as the insert, plus
                        // ContractId for the WHERE clause.
                        params.add(TSqlDbNamedFactory.createParam("Name", contract.getFieldStringValue("Name")));
                        params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("CustomerId"))));
                        if (contract.getFieldBooleanValue("IsActive")) {
                            params.add(TSqlDbNamedFactory.createParam("IsActive",1));
                        }else {
                            params.add(TSqlDbNamedFactory.createParam("IsActive",0));
                        }
                        params.add(TSqlDbNamedFactory.createParam("ContractType",contract.getFieldIntegerValue("Type")));
                        params.add(TSqlDbNamedFactory.createParam("ContractStart", contract.getFieldDateValue("Start")));
                        params.add(TSqlDbNamedFactory.createParam("ContractEnd", contract.getFieldDateValue("End")));
                        params.add(TSqlDbNamedFactory.createParam("Priority", contract.getFieldIntegerValue("Priority")));
                        params.add(TSqlDbNamedFactory.createParam("Desc1",contract.getFieldStringValue("Desc1")));
                        params.add(TSqlDbNamedFactory.createParam("Desc2",contract.getFieldStringValue("Desc2")));
                        params.add(TSqlDbNamedFactory.createParam("Desc3",contract.getFieldStringValue("Desc3")));
                        params.add(TSqlDbNamedFactory.createParam("Desc4",contract.getFieldStringValue("Desc4")));

                        if (writeMode==TDbLib.WriteMode.NORMAL) {
                            // The key is added last; the order of the list does not matter because
                            // parameters are matched by name.
                            params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                            TSqlDbNamedFactory.write(resource, updateContractNowDateQuery(), params, "", false);


                            if (writeMode==TDbLib.WriteMode.NORMAL) {
                                UdrTable products = contract.getFieldStructValue("ContractProducts").getFieldTableValue("ContractProducts");
                                for (int i = 0; i < products.getCount(); i++) {
                                    params = new ArrayList<ISqlDbStatementNamedParam>();
                                    UdrStruct row = (UdrStruct) products.getValue(i);
                                    params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("ProductId"))));
                                    params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                    params.add(TSqlDbNamedFactory.createParam("Price", row.getFieldBigDecimalValue("Price")));
                                    // IsNew rows are inserted and changed existing rows are
                                    // updated; existing unchanged rows cause no statement.
                                    if (row.getFieldBooleanValue("IsNew")) {
                                        TSqlDbNamedFactory.write(resource, insertContractProductNowDateQuery(), params, "", false);
                                    }else{
                                        if (row.getFieldBooleanValue("IsChanged")) {
                                            TSqlDbNamedFactory.write(resource, updateContractProductNowDateQuery(), params, "", false);
                                        }
                                    }
                                }

                                // Rows marked IsNew were never stored, so only previously saved
                                // products are deleted.
                                UdrTable productsToDelete = contract.getFieldStructValue("ContractProductsToDelete").getFieldTableValue("ContractProducts");
                                for (int i = 0; i < productsToDelete.getCount(); i++) {
                                    params = new ArrayList<ISqlDbStatementNamedParam>();
                                    UdrStruct row = (UdrStruct) productsToDelete.getValue(i);
                                    params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("ProductId"))));
                                    params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                    if (!row.getFieldBooleanValue("IsNew")) {
                                        TSqlDbNamedFactory.write(resource, deleteContractProductQuery(), params, "", false);
                                    }
                                }

                                UdrTable shops = contract.getFieldTableValue("ContractShops");
                                for (int i = 0; i < shops.getCount(); i++) {
                                    params = new ArrayList<ISqlDbStatementNamedParam>();
                                    UdrStruct row = (UdrStruct) shops.getValue(i);
                                    params.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("Id"))));
                                    params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                    if (row.getFieldBooleanValue("IsActive")) {
                                        params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
                                    } else {
                                        params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
                                    }
                                    // New links are inserted only when active; a new inactive link
                                    // is skipped. Existing links are never deleted, only updated
                                    // with their current IsActive value.
                                    if (row.getFieldBooleanValue("IsNew") && row.getFieldBooleanValue("IsActive")) {
                                        TSqlDbNamedFactory.write(resource, insertContractShopNowDateQuery(), params, "", false);
                                    }else{
                                        if (!row.getFieldBooleanValue("IsNew")){
                                            TSqlDbNamedFactory.write(resource, updateContractShopNowDateQuery(), params, "", false);
                                        }
                                    }
                                }

                                UdrTable shopGroups = contract.getFieldTableValue("ContractShopGroups");
                                for (int i = 0; i < shopGroups.getCount(); i++) {
                                    params = new ArrayList<ISqlDbStatementNamedParam>();
                                    UdrStruct row = (UdrStruct) shopGroups.getValue(i);
                                    params.add(TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(row.getFieldIdentifierValue("Id"))));
                                    params.add(TSqlDbNamedFactory.createParam("ContractId", udrIdFactory.getIntFromId(contract.getFieldIdentifierValue("ContractId"))));
                                    if (row.getFieldBooleanValue("IsActive")) {
                                        params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
                                    } else {
                                        params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
                                    }
                                    // Same rule as for shops: insert new active groups, update
                                    // existing ones, skip new inactive ones.
                                    if (row.getFieldBooleanValue("IsNew") && row.getFieldBooleanValue("IsActive")) {
                                        TSqlDbNamedFactory.write(resource, insertContractShopGroupNowDateQuery(), params, "", false);
                                    }else{
                                        if (!row.getFieldBooleanValue("IsNew")){
                                            TSqlDbNamedFactory.write(resource, updateContractShopGroupNowDateQuery(), params, "", false);
                                        }
                                    }
                                }
                            }
                        }
                	}
				}
                catch (UdrException e)
                {
                    // Wrapping the field-access error as ESqlDbException sends it to the rollback
                    // handler below.
                    throw new ESqlDbException("Błąd w funkcji ContractWrite", e);
                }

                // Commit errors are rethrown by locCommitTransaction and handled by the rollback
                // path below.
                locCommitTransaction(resource);
			}
			catch(EDbNoneTransactionException ex)
			{
				// Reached when starting or committing the transaction failed; the rollback runs
				// before the exception is wrapped.
				locRollbackTransaction(resource);
                   throw new EDbControllerException("Błąd w funkcji ContractWrite",ex);
			}
            catch (ESqlDbException ex)
            {
                locRollbackTransaction(resource);
                // The stack trace is printed before the rollback is reported to the caller as
                // EDbControllerException.
                ex.printStackTrace();
                throw new EDbControllerException("Błąd w funkcji ContractWrite", ex);
            }
        }
        finally
        {
        	try
        	{

        		// This reload runs in finally, so it happens even after a rollback; freeConnection
        		// false keeps the resource open until the release below. A UdrException here is
        		// ignored and the method keeps the struct as it was.
        		contract = ContractReadById(contract.getFieldIdentifierValue("ContractId"), resource, udrIdFactory, false);
        	}
        	catch (UdrException ex1)
        	{
        	}

        	// The release comes after the reload so the reload still has a connection.
        	if (freeConnection)
            {
                resource.release();
            }
        }
        return contract;
    }

	/**
	 * Binds one parameter named LastUpdate, matching the :LastUpdate placeholder of the
	 * since-last-update queries.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime date)
	{
		ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
	    params.add(TSqlDbNamedFactory.createParam("LastUpdate",date));
		return params;
	}

    /**
     * Incremental read of full contract rows changed at or after lastUpdateTime, optionally only
     * active ones; the resource is released unconditionally.
     */
    public static UdrClosableIterator ContractReadListForBufferSinceLastUpdate(ISqlDbResource resource,boolean onlyActiveRecors,IDateTime lastUpdateTime, IUdrIdFactory udrIdFactory) throws EDbControllerException
    {
        try
        {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,getSelectForReadingCategorySinceLastUpdate(onlyActiveRecors),
                                                              getSelectSinceLastUpdateParam(lastUpdateTime),new JContractConverter(udrIdFactory),true);
        }
        catch (ESqlDbException e)
        {
            throw new EDbControllerException(e.getMessage(),e);
        }
        finally
        {
            resource.release();
        }
    }

    /**
     * With onlyActiveRecors true the text becomes selectQuery() + " WHERE
     * Contract.LASTUPDATE>=:LastUpdate  AND Contract.IsActive=1  ORDER BY Contract.LASTUPDATE,
     * Contract.ContractId ". Ordering by LastUpdate first lets a reader take the last row's
     * LastUpdate as the next starting point.
     */
    private static String getSelectForReadingCategorySinceLastUpdate(boolean onlyActiveRecors) {

        String query = selectQuery();
    	String whereDate = query + " WHERE Contract.LASTUPDATE>=:LastUpdate ";
        if (onlyActiveRecors) whereDate = whereDate + " AND Contract.IsActive=1 ";
    	String orderBy = " ORDER BY Contract.LASTUPDATE, Contract.ContractId ";
    	return  whereDate + orderBy;
    }

    /**
     * Both failure kinds become EDbNoneTransactionException, which the writers catch to roll back.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException
    {
        try { resource.startTransaction(); }
        catch(SqlDbNoneTransactionException e) { throw new EDbNoneTransactionException(e.getMessage(), e); }
        catch(SqlDbOutOfResourcesException e) { throw new EDbNoneTransactionException(e.getMessage(), e); }
    }

    /**
     * Failures are rethrown as EDbNoneTransactionException, so the caller can roll back.
     */
    private static void locCommitTransaction(ISqlDbResource resource) throws EDbNoneTransactionException
    {
        try { resource.commitTransaction(); }
        catch(SQLException e) { throw new EDbNoneTransactionException(e.getMessage(), e); }
        catch(SqlDbOutOfResourcesException e) { throw new EDbNoneTransactionException(e.getMessage(), e); }
    }

    /**
     * Rollback failures are printed and swallowed so that the caller's original exception is the
     * one thrown.
     */
    private static void locRollbackTransaction(ISqlDbResource resource)
    {
        try { resource.rollbackTransaction(); }
        catch(SQLException e) { e.printStackTrace(); }
        catch(SqlDbOutOfResourcesException e) { e.printStackTrace(); }
    }

    /**
     * Lists the contracts linked to the given shop or shop group for a point of sale, optionally
     * only those changed after lastUpdate. Contract.IsActive is not filtered here;
     * JReadContractsForPosRowConverter folds the link states into IsActive instead.
     */
    public static UdrClosableIterator readContractsForPos(ISqlDbResource dbResource, boolean freeConnection,
            IDateTime lastUpdate, Integer shopId, Integer shopGroupId) throws ESqlDbException
    {   	
    	// Both joins filter in their ON clause, so each contract row gets its link to this shop
    	// and to this group, or NULL where no such link exists.
    	String query = "SELECT"
    			+ " c.ContractId AS ContractId,"
    			+ " c.ContractStart AS ContractStart,"
                + " c.ContractType AS ContractType,"
    			+ " c.ContractEnd AS ContractEnd,"
    			+ " c.LastUpdate AS LastUpdate,"
    			+ " c.Creation AS Creation,"
    			+ " c.IsActive AS ContractIsActive,"
    			+ " c.CustomerId AS CustomerId,"
    			+ " c.Name AS Name,"
    			+ " cs.IsActive AS ContractShopsIsActive,"
    			+ " csg.IsActive AS ContractShopGroupsIsActive"
    			
    			+ " FROM Contract c"
    			+ " LEFT JOIN ContractShops cs" 
    			+ " ON (c.ContractId = cs.ContractId AND cs.ShopId = :shopId)"
    			+ " LEFT JOIN ContractShopGroups csg" 
    			+ " ON (c.ContractId = csg.ContractId AND csg.GroupId = :shopGroupId)"
    			+ " WHERE (cs.IsActive IS NOT NULL OR csg.IsActive IS NOT NULL)";
    	
    	ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

    	params.add(TSqlDbNamedFactory.createParam("shopId", shopId));
    	params.add(TSqlDbNamedFactory.createParam("shopGroupId", shopGroupId));
    	params.add(TSqlDbNamedFactory.createParam("modifyDateTime", lastUpdate));
    	// A null lastUpdate returns all linked contracts; otherwise only those changed strictly
    	// after it.
    	if (lastUpdate != null)
		{
    		query += " AND c.LastUpdate > :lastUpdate";
    		params.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
    	}
    	
    	return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, params, 
    			new JReadContractsForPosRowConverter(), freeConnection);
    }

    /**
     * Lists a contract's products that are active in the given tariff, with their default barcode,
     * contract price and VAT rate value. A product missing from any joined table is not returned.
     */
    public static UdrClosableIterator readContractProductsForPos(ISqlDbResource dbResource, boolean freeConnection,
            Integer contractId, Integer tariffId) throws ESqlDbException
    {   	
    	String query ="SELECT" +
    					" cp.ProductId AS ProductId," +
                        " b.Code AS Barcode," +
                        " cp.Price AS ContractPrice," +
                        " vr.Value AS VatRateValue" +
                        " FROM ContractProducts cp" +
                        " JOIN TariffProducts tp ON tp.ProductId = cp.ProductId" +
                        " JOIN Product p ON p.ProductId = cp.ProductId" +
                        " JOIN Barcode b ON b.ProductId = cp.ProductId" +
                        " JOIN VatRate vr ON vr.VatRateId = p.VatRateId" +
                        " WHERE" +
                        " cp.ContractId = :contractId AND" +
                        " tp.IsActive = 1 AND" +
                        " p.IsActive = 1 AND" + "" +
                        " b.IsDefault = 1 AND" +
                        " tp.TariffId = :tariffId";
    	
    	ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

    	params.add(TSqlDbNamedFactory.createParam("contractId", contractId));
    	params.add(TSqlDbNamedFactory.createParam("tariffId", tariffId));

    	return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, params, 
    			new JReadContractProductsForPosRowConverter(), freeConnection);
    }
    
    /**
     * Converts the POS contract rows into nine fields and decides the effective IsActive from the
     * contract flag and both link flags.
     */
    private static class JReadContractsForPosRowConverter implements UdrRowConverter
    {
        /**{@inheritDoc} */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap arg0) {
            // Output positions 0 to 8; convertRow fills its array in the same order.
            UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("ContractId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            map.put("ContractStart", new TUdrColumnMapItem(1, UdrStruct.FieldType.DATE));
            map.put("ContractEnd", new TUdrColumnMapItem(2, UdrStruct.FieldType.DATE));
            map.put("LastUpdate", new TUdrColumnMapItem(3, UdrStruct.FieldType.DATE));
            map.put("Creation", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
            map.put("IsActive", new TUdrColumnMapItem(5, UdrStruct.FieldType.BOOLEAN));
            map.put("CustomerId", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
            map.put("Name", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
            map.put("ContractType", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
            return (map);
        }

        /**{@inheritDoc} */
        @Override
        public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException {
            Object[] convertedRow = new Object[9];
            convertedRow[0] = UdrFactory.getKeyIdAsInt(row[destMap.get("ContractId").getColumnNumber()]);
            convertedRow[1] = (Date)row[destMap.get("ContractStart").getColumnNumber()];
            convertedRow[2] = (Date)row[destMap.get("ContractEnd").getColumnNumber()];
            convertedRow[3] = (Date)row[destMap.get("LastUpdate").getColumnNumber()];
            convertedRow[4] = (Date)row[destMap.get("Creation").getColumnNumber()];
            // The contract is active only when the stored value is exactly 1.
            Boolean isActive = ((Integer)row[destMap.get("ContractIsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false);
            if (isActive.booleanValue())
            {
            	boolean isActiveContractShops = false;
            	boolean isActiveContractShopGroups = false;
            	// A NULL here means no link row for this shop; the flag then stays false.
            	if (row[destMap.get("ContractShopsIsActive").getColumnNumber()] != null)
                {
            		isActiveContractShops = ((Integer)row[destMap.get("ContractShopsIsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false);;
                }
            	if (row[destMap.get("ContractShopGroupsIsActive").getColumnNumber()] != null)
            	{
            		isActiveContractShopGroups = ((Integer)row[destMap.get("ContractShopGroupsIsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false);;
            	}
            	
            	// An active contract counts as active only if at least one link is active:
            	// IsActive=1 with cs.IsActive=0 and csg NULL gives false, while cs.IsActive=1
            	// keeps true.
            	if (!isActiveContractShops && !isActiveContractShopGroups)
            	{
            		isActive = false;
            	}
            }
            convertedRow[5] = isActive;
            convertedRow[6] = UdrFactory.getKeyIdAsInt(row[destMap.get("CustomerId").getColumnNumber()]);
            convertedRow[7] = (String)row[destMap.get("Name").getColumnNumber()];
            // ContractType is converted through its string form, so any numeric type the driver
            // returns gives an int.
            convertedRow[8] = TNumbersFactory.createNumber(row[destMap.get("ContractType").getColumnNumber()].toString()).asInt();
            
            return convertedRow;
        }
        
    }
    
    /**
     * Converts the POS product rows into ProductId, barcode, contract price and VAT rate value.
     */
    private static class JReadContractProductsForPosRowConverter implements UdrRowConverter
    {
        /**{@inheritDoc} */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap arg0) {
            UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("ProductId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            map.put("MainBarcode", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            map.put("ContractPrice", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            map.put("VatRateValue", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            return (map);
        }

        /**{@inheritDoc} */
        @Override
        public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException {
            Object[] convertedRow = new Object[4];
            convertedRow[0] = UdrFactory.getKeyIdAsInt(row[destMap.get("ProductId").getColumnNumber()]);
            convertedRow[1] = (String)row[destMap.get("Barcode").getColumnNumber()];
            convertedRow[2] = (BigDecimal)row[destMap.get("ContractPrice").getColumnNumber()];
            convertedRow[3] = (BigDecimal)row[destMap.get("VatRateValue").getColumnNumber()];
            return convertedRow;
        }
    }

	/**
	 * Shared by the shop and shop-group readers because both queries expose the linked key under
	 * the alias Id.
	 */
	private static class JContractShopAndShopGroupConverter implements UdrRowConverter
	{
		/**
		 * Used to turn the integer keys read from a row into UdrIdentifier values.
		 */
		IUdrIdFactory udrIdFactory;

  	    JContractShopAndShopGroupConverter(IUdrIdFactory udrIdFactory)
  	    {
  		    this.udrIdFactory=udrIdFactory;
  	    }

    	/**{@inheritDoc} */
		public UdrColumnMap convertColumnMap(UdrColumnMap arg0)
		{
			UdrColumnMap map = UdrFactory.createColumnMap();

            map.put("ContractId",new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
            map.put("Id",new TUdrColumnMapItem(1,UdrStruct.FieldType.IDENTIFIER));
            map.put("IsActive",new TUdrColumnMapItem(2,UdrStruct.FieldType.BOOLEAN));
            map.put("IsNew",new TUdrColumnMapItem(3,UdrStruct.FieldType.BOOLEAN));
            map.put("Creation",new TUdrColumnMapItem(4,UdrStruct.FieldType.DATE));
            map.put("LastUpdate",new TUdrColumnMapItem(5,UdrStruct.FieldType.DATE));

			return (map);
		}

		/**{@inheritDoc} */
		public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException
    	{
			Object[] convertedRow = new Object[6];
            convertedRow[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("ContractId").getColumnNumber()]));
            convertedRow[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("Id").getColumnNumber()]));
            // Only a stored 1 becomes true; any other integer becomes false.
            convertedRow[2] = ((Integer)row[destMap.get("IsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false);
            // Rows read from the database are never new; contractWrite relies on IsNew being false
            // to update, rather than insert, links loaded this way.
            convertedRow[3] = false;
            convertedRow[4] = (Date)row[destMap.get("Creation").getColumnNumber()];
            convertedRow[5] = (Date)row[destMap.get("LastUpdate").getColumnNumber()];
			return convertedRow;
        }
	}

	/**
	 * Keeps three of the five selected ContractProducts columns; LastUpdate and Creation are
	 * dropped.
	 */
	private static class JContractProductConverter implements UdrRowConverter
    {

        IUdrIdFactory udrIdFactory;

        JContractProductConverter(IUdrIdFactory udrIdFactory)
        {
            this.udrIdFactory=udrIdFactory;
        }

        /**{@inheritDoc} */
        public UdrColumnMap convertColumnMap(UdrColumnMap arg0)
        {
            UdrColumnMap map = UdrFactory.createColumnMap();

            map.put("ContractId",new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
            map.put("ProductId",new TUdrColumnMapItem(1,UdrStruct.FieldType.IDENTIFIER));
            map.put("Price",new TUdrColumnMapItem(2,UdrStruct.FieldType.BIGDECIMAL));

            return (map);
        }

        /**{@inheritDoc} */
        public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException
        {
            // Both keys are wrapped as identifiers through the factory; the price is passed on as
            // BigDecimal.
            Object[] convertedRow = new Object[3];
            convertedRow[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("ContractId").getColumnNumber()]));
            convertedRow[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("ProductId").getColumnNumber()]));
            convertedRow[2] = (BigDecimal)row[destMap.get("Price").getColumnNumber()];

            return convertedRow;
        }
    }

    /**
     * Produces one-field structs holding a contract name, used to fill the ContractNames table.
     */
    private static class JContractNameConverter implements UdrRowConverter
    {

        IUdrIdFactory udrIdFactory;

        JContractNameConverter(IUdrIdFactory udrIdFactory)
        {
            this.udrIdFactory=udrIdFactory;
        }

        /**{@inheritDoc} */
        public UdrColumnMap convertColumnMap(UdrColumnMap arg0)
        {
            UdrColumnMap map = UdrFactory.createColumnMap();

            map.put("Name",new TUdrColumnMapItem(0,UdrStruct.FieldType.STRING));

            return (map);
        }

        /**{@inheritDoc} */
        public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException
        {
            Object[] convertedRow = new Object[1];
            convertedRow[0] = (String)row[destMap.get("Name").getColumnNumber()];

            return convertedRow;
        }
    }

    /**
     * Maps the current-contract query to ContractId, Name, ContractType and Price. Values are
     * looked up by column name, so the output order can differ from the SELECT order.
     */
    private static class JCurrentContractInfoConverter implements UdrRowConverter
    {
        IUdrIdFactory udrIdFactory;

        JCurrentContractInfoConverter(IUdrIdFactory udrIdFactory)
        {
            this.udrIdFactory=udrIdFactory;
        }

        /**{@inheritDoc} */
        public UdrColumnMap convertColumnMap(UdrColumnMap arg0)
        {
            UdrColumnMap map = UdrFactory.createColumnMap();
            // colIdx advances once per field, so the map here and the array in convertRow must
            // list fields in the same order.
            int colIdx = 0;

            map.put("ContractId",new TUdrColumnMapItem(colIdx++,UdrStruct.FieldType.IDENTIFIER));
            map.put("Name",new TUdrColumnMapItem(colIdx++,UdrStruct.FieldType.STRING));
            map.put("ContractType",new TUdrColumnMapItem(colIdx++,UdrStruct.FieldType.INTEGER));
            map.put("Price",new TUdrColumnMapItem(colIdx++,UdrStruct.FieldType.BIGDECIMAL));

            return (map);
        }

        /**{@inheritDoc} */
        public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException
        {
            Object[] convertedRow = new Object[4];
            int colIdx = 0;

            convertedRow[colIdx++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("ContractId").getColumnNumber()]));
            convertedRow[colIdx++] = (String)row[destMap.get("Name").getColumnNumber()];
            convertedRow[colIdx++] = (Integer)row[destMap.get("ContractType").getColumnNumber()];
            convertedRow[colIdx++] = (BigDecimal)row[destMap.get("Price").getColumnNumber()];

            return convertedRow;
        }
    }

    public enum ContractType {
        PRICESET, REBATE
    }
    
	/**
	 * Converts Contract rows into twelve fields, renaming ContractType, ContractStart and
	 * ContractEnd to Type, Start and End, the names contractWrite reads back.
	 */
	private static class JContractConverter implements UdrRowConverter
    {

        IUdrIdFactory udrIdFactory;

    	JContractConverter(IUdrIdFactory udrIdFactory)
        {
       	    this.udrIdFactory=udrIdFactory;
        }

        /**{@inheritDoc} */
        public UdrColumnMap convertColumnMap(UdrColumnMap arg0)
        {
            UdrColumnMap map = UdrFactory.createColumnMap();

            map.put("ContractId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            map.put("CustomerId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
           	map.put("Name", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
           	map.put("IsActive", new TUdrColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            map.put("Type", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
           	map.put("Start", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
            map.put("End", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
            map.put("Priority", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
           	map.put("Desc1", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
           	map.put("Desc2", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING));
           	map.put("Desc3", new TUdrColumnMapItem(10, UdrStruct.FieldType.STRING));
           	map.put("Desc4", new TUdrColumnMapItem(11, UdrStruct.FieldType.STRING));


           	return (map);
        }

        /**{@inheritDoc} */
        public Object[] convertRow(UdrColumnMap destMap, Object[] row) throws UdrException
        {
            Object[] convertedRow = new Object[12];

        	convertedRow[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("ContractId").getColumnNumber()]));
            convertedRow[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[destMap.get("CustomerId").getColumnNumber()]));
            convertedRow[2] = (String)row[destMap.get("Name").getColumnNumber()];
            // Stored 1 becomes true and any other value false, the inverse of the 1/0 mapping that
            // contractWrite uses when writing.
            convertedRow[3] = ((Integer)row[destMap.get("IsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false);
            convertedRow[4] = (Integer)row[destMap.get("ContractType").getColumnNumber()];
            convertedRow[5] = (Date)row[destMap.get("ContractStart").getColumnNumber()];
            convertedRow[6] = (Date)row[destMap.get("ContractEnd").getColumnNumber()];
            convertedRow[7] = (Integer)row[destMap.get("Priority").getColumnNumber()];
            convertedRow[8] = (String)row[destMap.get("Desc1").getColumnNumber()];
            convertedRow[9] = (String)row[destMap.get("Desc2").getColumnNumber()];
            convertedRow[10] = (String)row[destMap.get("Desc3").getColumnNumber()];
            convertedRow[11] = (String)row[destMap.get("Desc4").getColumnNumber()];

            return convertedRow;
        }
    }

}
