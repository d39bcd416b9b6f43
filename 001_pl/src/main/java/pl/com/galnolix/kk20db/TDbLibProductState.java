/*
 * Reads and writes rows of the ProductState table, which holds a State amount and a StateDate for
 * each shop and product pair, plus a LastUpdate stamp. Private helpers build the SELECT text. The
 * public readers bind named parameters through TSqlDbNamedFactory and return a closable iterator
 * whose rows pass through JProductStateConverter, which turns integer keys into identifiers from
 * the caller's IUdrIdFactory. Every public method takes a release flag and, when it is true,
 * releases the connection in a finally block. updateProductState reads the stored date first, then
 * updates, inserts or skips.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa obsługująca stan produktu
 */
public class TDbLibProductState {

    /**
     * Base query that the other single-table helpers extend with a WHERE clause, so their rows
     * carry every ProductState column, which the converter later picks by name.
     */
    private static String selectAllProductState() {
        return  "SELECT * FROM ProductState";
    }

    private static String selectProductStateForShop() {
        return  selectAllProductState() + " WHERE ShopId=:ShopId";
    }

    private static String selectProductStateForProduct() {
        return selectAllProductState() + " WHERE ProductId=:ProductId";
    }

    /**
     * The bound is inclusive, so a row stamped exactly at lastUpdate comes back again when the
     * same value is passed on the next call.
     */
    private static String selectProductStateByLastUpdate() {
        return selectAllProductState() + " WHERE LastUpdate>=:LastUpdate";
    }

    /**
     * The join drops rows of shops whose IsCentralStore is 1. Because of SQL null logic, a shop
     * with IsCentralStore null also fails the <> 1 test and is dropped.
     */
    private static String selectProductStateByLastUpdateNotCentralStore() {
        return "SELECT PS.* FROM ProductState PS, Shop S WHERE PS.LastUpdate>=:LastUpdate" +
               " AND S.ShopId=PS.ShopId AND S.IsCentralStore<>1";
    }

    /**
     * Same filter as the central store variant, plus a join on Product that also drops products
     * whose ArticleType is 1.
     */
    private static String selectProductStateByLastUpdateNotCentralStoreNotArticle() {
        return "SELECT PS.* FROM ProductState PS, Shop S,Product P" +
               " WHERE P.ProductId=Ps.ProductId AND P.ArticleType<>1" +
               " AND PS.LastUpdate>=:LastUpdate" +
               " AND S.ShopId=PS.ShopId AND S.IsCentralStore<>1";
    }
    
    /**
     * Returns every state row changed at or after lastUpdate, with ShopId and ProductId converted
     * to identifiers by idFactory.
     */
    public static UdrClosableIterator readProductsStatesSinceLastUpdate(IDateTime lastUpdate, ISqlDbResource con, boolean release, IUdrIdFactory idFactory)
            throws ESqlDbException {

        try {

            ArrayList sqlParams = new ArrayList();
            sqlParams.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));

            return TSqlDbNamedFactory.readIteratorWithRowConv(con, selectProductStateByLastUpdate(), sqlParams, new JProductStateConverter(idFactory),release);
        } finally {
            // The release flag is handed to the factory call as well as acted on here, so with
            // true the connection is released once the iterator has been built.
            if (release) {con.release();}
        }
    }

    public static UdrClosableIterator readProductsStatesSinceLastUpdateNotCentralStore(IDateTime lastUpdate, ISqlDbResource con, boolean release, IUdrIdFactory idFactory)
            throws ESqlDbException {
        try {
            ArrayList sqlParams = new ArrayList();
            sqlParams.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));

            return TSqlDbNamedFactory.readIteratorWithRowConv(con, selectProductStateByLastUpdateNotCentralStore(), sqlParams,new JProductStateConverter(idFactory), release);
        } finally {
            if (release) {con.release();}
        }
    }

    public static UdrClosableIterator readProductsStatesSinceLastUpdateNotCentralStoreNotArticle(IDateTime lastUpdate, ISqlDbResource con, boolean release, IUdrIdFactory idFactory)
            throws ESqlDbException {
        try {
            ArrayList sqlParams = new ArrayList();
            sqlParams.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));

            return TSqlDbNamedFactory.readIteratorWithRowConv(con, selectProductStateByLastUpdateNotCentralStoreNotArticle(), sqlParams,new JProductStateConverter(idFactory), release);
        } finally {
            if (release) {con.release();}
        }
    }

    /**
     * The parameter list is empty because the query has no placeholders.
     */
    public static UdrClosableIterator readAllProductsStates(ISqlDbResource con, boolean release, IUdrIdFactory idFactory)
            throws ESqlDbException {
        try {
            ArrayList sqlParams = new ArrayList();
            return TSqlDbNamedFactory.readIteratorWithRowConv(con, selectAllProductState(), sqlParams, new JProductStateConverter(idFactory), release);
        } finally {
            if (release) {con.release();}
        }
    }

    public static UdrClosableIterator readProductsStatesByShopId(ISqlDbResource con, UdrIdentifier shopId, boolean release, IUdrIdFactory idFactory)
            throws ESqlDbException, UdrException {

        try {
            ArrayList sqlParams = new ArrayList();
            // The identifier is turned into its integer key before binding. A UdrException from
            // that conversion leaves before any query runs, and release still happens in finally.
            sqlParams.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
            return TSqlDbNamedFactory.readIteratorWithRowConv(con, selectProductStateForShop(), sqlParams, new JProductStateConverter(idFactory), release);
        }
        finally {
            if (release) {con.release();}
        }
    }

    public static UdrClosableIterator readProductStatesByProductId(ISqlDbResource con, UdrIdentifier productId, boolean release, IUdrIdFactory idFactory)
            throws ESqlDbException, UdrException {

        try {
            ArrayList sqlParams = new ArrayList();
            // Same pattern as the shop reader, keyed on ProductId instead.
            sqlParams.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
            return TSqlDbNamedFactory.readIteratorWithRowConv(con, selectProductStateForProduct(), sqlParams, new JProductStateConverter(idFactory), release);
        }
        finally {
            if(release) {
                con.release();
            }
        }
    }

    /**
     * @return lista identyfikatorów produktów, które nie znajdują się na liście przesłanej jako parametr
     */
    public static UdrClosableIterator readListOfProductsWithStateInDayNotOnList(ISqlDbResource con,List<Integer> productIds,Integer shopId, IDateTime stateDate, boolean release)
            throws ESqlDbException, UdrException {

        try {

            // The fragment built from productIds follows NOT, so rows whose ProductId is in the
            // list are excluded. The rest of the WHERE clause is appended after it.
            String sqlPart1 = "SELECT ProductId FROM ProductState WHERE ProductId NOT "+DbFactory.getInSqlString(productIds.toArray(new Integer[productIds.size()]));
            String sqlPart2 ="" ;

            sqlPart2 += " AND StateDate=:StateDate";
            // The clause and its parameter are added under the same null check, so the
            // placeholders and bound parameters always match. With a null shopId, all shops are
            // searched.
            if(shopId != null) {
                sqlPart2 += " AND ShopId=:ShopId";
            }

            ArrayList sqlParams = new ArrayList();
            sqlParams.add(TSqlDbNamedFactory.createParam("StateDate",stateDate));
            if(shopId != null) {
                sqlParams.add(TSqlDbNamedFactory.createParam("ShopId",shopId));
            }

            // A single-field converter replaces JProductStateConverter here, so each row holds
            // only a plain integer ProductId rather than an identifier.
            return TSqlDbNamedFactory.readIteratorWithRowConv(con, (sqlPart1+sqlPart2), sqlParams, DbFactory.createSingleFieldNullRowConverter("ProductId", UdrStruct.FieldType.INTEGER), release);

        }
        finally {
            if(release) {
                con.release();
            }
        }
    }

    /**
     * Stores a state only when it is not older than the one already saved for this shop and
     * product. A missing row is inserted, and LastUpdate is set by the database's getDate().
     */
    public static void updateProductState(Integer shopId, Integer productId, BigDecimal state, IDateTime stateDate, ISqlDbResource con, boolean release) throws EDbControllerException {
        try {
            String sql = "SELECT StateDate FROM ProductState WHERE ShopId=:shopId AND ProductId=:productId";
            ArrayList params = new ArrayList();
            params.add(TSqlDbNamedFactory.createParam("shopId", shopId));
            params.add(TSqlDbNamedFactory.createParam("productId", productId));

            // A null converter reads the raw record. Release is false so the connection stays open
            // for the write below; only the finally block releases it.
            UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(con, sql, params, null, false);

            if(rec != null && rec.hasField("StateDate")) {
                IDateTime sqlDate = TDateTimeFactory.createDateTime(rec.getFieldDateValue("StateDate"));
                // Example: a stored StateDate of day 12 and an incoming stateDate of day 10 gives
                // a negative compare, so nothing is written. Day 12 against day 12 gives zero and
                // takes the UPDATE path.
                if(stateDate.compareTo(sqlDate) < 0) {
                    return; // Nie ma co zmieniać;
                }
                sql = "UPDATE ProductState SET State=:state, StateDate=:stateDate, LastUpdate=getDate() WHERE ShopId=:shopId AND ProductId=:productId";
            }
            else {
                // Reached when no row exists, or when a row comes back without a StateDate field.
                sql = "INSERT INTO ProductState(ShopId,ProductId,State,StateDate,LastUpdate) VALUES(:shopId,:productId,:state,:stateDate,getDate())";
            }

            // A fresh list is built because the write binds four names, while the lookup bound
            // only two.
            params = new ArrayList();
            params.add(TSqlDbNamedFactory.createParam("shopId", shopId));
            params.add(TSqlDbNamedFactory.createParam("productId", productId));
            params.add(TSqlDbNamedFactory.createParam("state", state));
            params.add(TSqlDbNamedFactory.createParam("stateDate", stateDate));

            TSqlDbNamedFactory.write(con, sql, params, "", false);
        }
        catch(ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        }
        catch(UdrException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        }
        finally {
            if(release) {
                con.release();
            }
        }
    }

    
    /**
     * Converts raw ProductState rows into five values: shop identifier, product identifier, State,
     * StateDate and LastUpdate, in that order.
     */
    private static class JProductStateConverter implements UdrRowConverter {
    	
    	IUdrIdFactory udrIdFactory; // Fabryka identyfikatorów
    	
    	JProductStateConverter(IUdrIdFactory udrIdFactory) {
    		this.udrIdFactory = udrIdFactory;
    	}

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlColMap) {

            // The output positions are fixed at 0 to 4 whatever sqlColMap contains, and convertRow
            // fills the array in the same order.
            UdrColumnMap colMap = UdrFactory.createColumnMap();

            colMap.put("ShopId", new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
            colMap.put("ProductId", new TUdrColumnMapItem(1,UdrStruct.FieldType.IDENTIFIER));
            colMap.put("State", new TUdrColumnMapItem(2,UdrStruct.FieldType.BIGDECIMAL));
            colMap.put("StateDate", new TUdrColumnMapItem(3,UdrStruct.FieldType.DATE));
            colMap.put("LastUpdate", new TUdrColumnMapItem(4,UdrStruct.FieldType.DATE));

            return colMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap colMap, Object[] rec)
                throws UdrException {

            Object[] newRec = new Object[5];
        	
            // Each key is read at the column number that colMap holds for its name, normalised to
            // an int by UdrFactory.getKeyIdAsInt, then wrapped as an identifier by the factory
            // given at construction.
            newRec[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rec[colMap.get("ShopId").getColumnNumber()]));
            newRec[1] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rec[colMap.get("ProductId").getColumnNumber()]));
            
            // The casts expect the result set to supply BigDecimal for State and java.sql.Date for
            // both date columns.
            newRec[2] = (BigDecimal)rec[colMap.get("State").getColumnNumber()];
            newRec[3] = (Date)rec[colMap.get("StateDate").getColumnNumber()];
            newRec[4] = (Date)rec[colMap.get("LastUpdate").getColumnNumber()];

            return newRec;
        }
    }
}
