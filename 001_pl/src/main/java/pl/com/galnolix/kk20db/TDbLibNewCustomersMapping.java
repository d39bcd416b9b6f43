/*
 * Keeps the NewCustomersMapping rows, each linking a shop's own customer id to a central customer
 * id under the key (ShopId, ShopCustomerId). addNewMapping upserts by reading first and then
 * choosing UPDATE or INSERT, while the other methods list one shop's mappings or delete them. Each
 * public method releases the resource in finally, whether or not its statement succeeds.
 */
package pl.com.galnolix.kk20db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class TDbLibNewCustomersMapping {

    /**
     * Sets the central id for (shopId, shopCustomerId). For example, if shop 5 already maps
     * customer 17, a call with central id 900 rewrites that row to 900, and otherwise a new row is
     * inserted. The select and the write run as separate statements.
     */
    public static void addNewMapping(ISqlDbResource aDbRes, int shopId, int shopCustomerId, int centralCustomerId) throws EDbControllerException {

        try {
            boolean isPresent = false;
            String sql = "SELECT CentralCustomerId FROM NewCustomersMapping WHERE ShopId=:shopId AND ShopCustomerId=:shopCustomerId";

            // One list carries all three named values for both statements, even though the select
            // uses only shopId and shopCustomerId.
            ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
            param.add(TSqlDbNamedFactory.createParam("shopId", shopId));
            param.add(TSqlDbNamedFactory.createParam("shopCustomerId",shopCustomerId));
            param.add(TSqlDbNamedFactory.createParam("centralCustomerId",centralCustomerId));

            try {
                // Only whether the result is null matters: null means no row matched.
                UdrStruct nll = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbRes, sql, param, null, false);
                if (nll != null) {
                    isPresent = true;
                }
            } catch (ESqlDbException e) {
                throw new EDbControllerException(e.getMessage(),e);
            }

            // Both branches below replace this initial value.
            String buf ="";
            if (isPresent) {
                buf = "UPDATE NewCustomersMapping SET CentralCustomerId=:centralCustomerId WHERE ShopId=:shopId AND ShopCustomerId=:shopCustomerId";
            } else {
                buf = "INSERT INTO NewCustomersMapping(ShopId,ShopCustomerId,CentralCustomerId)"
                        + "VALUES (:shopId,:shopCustomerId,:centralCustomerId)";
            }

            try {
                TSqlDbNamedFactory.write(aDbRes, buf, param,"",true);
            } catch (ESqlDbException e) {
                throw new EDbControllerException(e.getMessage(),e);
            }

        }
        finally{
                aDbRes.release();
        }
    }


    private static String selectMappingForCustomerSql() {
        return "SELECT CentralCustomerId, ShopCustomerId FROM NewCustomersMapping WHERE ShopId=:shopId";
    }

    /**
     * Returns rows of CentralCustomerId and ShopCustomerId for the shop. Release runs in finally
     * before the iterator is returned.
     */
    public static UdrClosableIterator getMappingForShop(ISqlDbResource aDbRes, int shopId) throws EDbControllerException {
        UdrClosableIterator ret = null;
        ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
        param.add(TSqlDbNamedFactory.createParam("shopId", shopId));
        try {
            ret = TSqlDbNamedFactory.readIteratorWithRowConv(aDbRes, selectMappingForCustomerSql(), param, null,true);
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(),e);
        }finally{
            aDbRes.release();
        }
        return ret;
    }

    /**
     * Matches on the central id, not the shop's customer id, so every customer of that shop mapped
     * to this central customer is removed.
     */
    private static String deleteMappingSql() {
        return "DELETE FROM NewCustomersMapping WHERE ShopId=:shopId AND CentralCustomerId=:centralCustomerId";
    }

    public static void deleteMapping(ISqlDbResource aDbRes, int shopId, int centralCustomerId)  throws EDbControllerException{
        ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
        param.add(TSqlDbNamedFactory.createParam("shopId", shopId));
        param.add(TSqlDbNamedFactory.createParam("centralCustomerId", centralCustomerId));
        try {
            TSqlDbNamedFactory.write(aDbRes, deleteMappingSql(), param, "", true);
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        }finally{
            aDbRes.release();
        }
    }

    /**
     * Removes every mapping of one shop.
     */
    private static String deleteMappingForShopSql() {
        return "DELETE FROM NewCustomersMapping WHERE ShopId=:shopId";
    }

    public static void deleteMappingForShop(ISqlDbResource aDbRes, int shopId)  throws EDbControllerException{
        ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
        param.add(TSqlDbNamedFactory.createParam("shopId", shopId));
        try {
            TSqlDbNamedFactory.write(aDbRes, deleteMappingForShopSql(), param, "", true);
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        }finally{
            aDbRes.release();
        }
    }

}
