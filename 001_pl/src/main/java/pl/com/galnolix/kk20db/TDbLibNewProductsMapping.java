/*
 * Static helpers that keep the NewProductsMapping table, which pairs a shop's product id with a
 * central product id for each shop. Each public method builds a list of named parameters and runs
 * its SQL through the TSqlDbNamedFactory helpers. Each wraps any ESqlDbException in an
 * EDbControllerException that keeps the original as its cause. Each calls release() on the passed
 * resource in a finally block, so the release happens whether the statement succeeds or fails.
 */
package pl.com.galnolix.kk20db;

import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.createParam;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.readIteratorWithRowConv;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.readStructOrNullWithRowConv;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.write;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;

public class TDbLibNewProductsMapping {

    /**
     * Insert-or-update: a SELECT first checks for a row with this shop and shop product id, then
     * either an UPDATE or an INSERT runs, as two separate statements.
     */
    public static void addNewMapping(ISqlDbResource resource, int shopId, int newShopProductId, int centralProductId) throws EDbControllerException {
        try {
            final String sqlQuery = "SELECT CentralProductId FROM NewProductsMapping WHERE ShopId=:shopId AND ShopProductId=:shopProductId";
            // One parameter list serves both the SELECT and the write; centralProductId is not
            // used by the SELECT but is needed by both UPDATE and INSERT.
            final ArrayList args = new ArrayList();
            args.add(createParam("shopId", shopId));
            args.add(createParam("shopProductId", newShopProductId));
            args.add(createParam("centralProductId", centralProductId));

            boolean mappingExists;
            try {
                // Only whether a row comes back matters; the CentralProductId value itself is
                // ignored.
                mappingExists = readStructOrNullWithRowConv(resource, sqlQuery, args, null, false) != null;
            } catch (ESqlDbException e) {
                throw new EDbControllerException(e.getMessage(), e);
            }
            
            
            String sqlCommand = "";
            // Example: if shop 5, product 12 is already mapped to 100 and the call passes 200, the
            // row is updated to 200; if no row exists, a new row (5, 12, 200) is inserted.
            if (mappingExists) {
                sqlCommand = "UPDATE NewProductsMapping SET CentralProductId=:centralProductId WHERE ShopId=:shopId AND ShopProductId=:shopProductId";
            } else {
                sqlCommand = "INSERT INTO NewProductsMapping(ShopId,ShopProductId,CentralProductId)"
                        + "VALUES (:shopId,:shopProductId,:centralProductId)";
            }

            try {
                write(resource, sqlCommand, args, "", true);
            } catch (ESqlDbException e) {
                throw new EDbControllerException(e.getMessage(), e);
            }
        } finally {
            resource.release();
        }
    }
    
    private static String selectMappingForShopSql() {
        return "SELECT CentralProductId, ShopProductId FROM NewProductsMapping WHERE ShopId=:shopId";        
    }

    /**
     * Returns rows of CentralProductId and ShopProductId for the given shop as a closable
     * iterator.
     */
    public static UdrClosableIterator getMappingForShop(ISqlDbResource resource, int shopId) 
    		throws EDbControllerException {
        final ArrayList args = new ArrayList();
        args.add(createParam("shopId", shopId));
        try {
            return readIteratorWithRowConv(resource, selectMappingForShopSql(), args, null, true);
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            resource.release();
        }
    }    
    
    private static String deleteMappingSql() {
        return "DELETE FROM NewProductsMapping WHERE ShopId=:shopId AND CentralProductId=:centralProductId";        
    }
    
    /**
     * Deletes by central product id, so every shop product in this shop that maps to that central
     * product is removed at once; for example, shop products 12 and 13 both mapped to 100 both go.
     */
    public static void deleteMapping(ISqlDbResource resource, int shopId, int centralProductId) 
    			throws EDbControllerException {
        final ArrayList args = new ArrayList();
        args.add(createParam("shopId", shopId));
        args.add(createParam("centralProductId", centralProductId));
        try {
            write(resource, deleteMappingSql(), args, "", true);
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            resource.release();
        }
    }

    private static String deleteMappingForShopSql() {
        return "DELETE FROM NewProductsMapping WHERE ShopId=:shopId";        
    }
    
	/**
	 * Removes all mappings of the shop in one statement.
	 */
	public static void deleteMappingForShop(ISqlDbResource resource, int shopId) 
			throws EDbControllerException {
        final ArrayList args = new ArrayList();
        args.add(createParam("shopId", shopId));
        try {
            write(resource, deleteMappingForShopSql(), args, "", true);
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            resource.release();
        }
	}    
	
}
