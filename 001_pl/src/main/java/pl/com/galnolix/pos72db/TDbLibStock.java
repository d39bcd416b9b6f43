/*
 * Keeps per-store product stock rows in step with locks, sales and documents, through static
 * helpers that work on a caller-supplied ISqlDbResource. Each row in the Stock table holds
 * Quantity, Blocked, Reserved and Price. Most public operations read the current row with
 * getProductInStock, compute new values, build a write struct with makeUdrToWrite, and pass it to
 * updateStock, or to writeStock when no row exists. Both writers bind the struct through
 * insertOrUpdateParams and then refresh the product's last-update mark. Document-driven entry
 * points read receipt or document items and loop over the single-product operations. Write methods
 * take one flag that makes them start and commit their own transaction and another that releases
 * the connection in finally; nested calls pass false for both so they stay inside the outer
 * caller's transaction and connection.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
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
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds no instance state: every member is static, and the only shared mutable field is the event
 * journal used for stock-change logging.
 */
public class TDbLibStock  {

    /**
     * Shared by every caller in the JVM. While it is null, logInfo drops all messages, so logging
     * stays off until setLog is called.
     */
    private static IEventJournal locLog = null;

    /**
     * Replaces the journal for all later calls. Passing null turns stock-change logging off again.
     */
    static public void setLog( IEventJournal aLog ) {
        locLog = aLog;
    }

    /**
     * Writes at FINEST level, so the journal's own level filter decides whether these lines are
     * kept.
     */
    private static void logInfo( String aInfo ) {
        if( locLog != null ) {
            locLog.logEvent(java.util.logging.Level.FINEST, aInfo );
        }
    }

    /**
     * Used by the single-quantity paths (set and change), which have no struct. It produces, for
     * example, "[setQuantityProductInStock] S=<store>, P=<product>, Q0=0, Q1=5" for a newly
     * inserted row. All four arguments are dereferenced, so none may be null.
     */
    protected static void logQuantity( String aEventName, UdrIdentifier aStockId, UdrIdentifier aProduktId, INumber aQuantityBefore, INumber aQuantityAfter ) {
        String lAddInfo = "";

        logInfo( "[" + aEventName + "] " + "S=" + aStockId.toString() + ", P=" + aProduktId.toString() + ", Q0=" + aQuantityBefore.toString() + ", Q1=" + aQuantityAfter.toString() );
    }

    /**
     * Takes StoreId and ProductId from the after struct only. Structs read through
     * getProductInStock carry no StoreId field, while those built by makeUdrToWrite do. A null
     * before struct is written as Q0=null and B0=null; this is the insert case, where no row
     * existed.
     */
    private static void logQuantity( String aEventName ,  UdrStruct aStockBefore, UdrStruct aStockAfer ) {
        String lLog;
        String lAddInfo = "";
        try {
            if( aStockBefore ==  null ) {
                lLog = "[" + aEventName + "] " + "S=" + aStockAfer.getFieldIdentifierValue("StoreId").toString() + ", P=" + aStockAfer.getFieldIdentifierValue("ProductId").toString() +
                "," + " Q0=null" + ", B0=null" + ", Q1=" + aStockAfer.getFieldBigDecimalValue("Quantity").toString() +  ", B1=" + aStockAfer.getFieldBigDecimalValue("Blocked").toString();
            }
            else {
                lLog = "[" + aEventName + "] " +"S=" + aStockAfer.getFieldIdentifierValue("StoreId").toString() + ", P=" + aStockAfer.getFieldIdentifierValue("ProductId").toString() +
                ", Q0=" + aStockBefore.getFieldBigDecimalValue("Quantity").toString() + ", B0=" + aStockBefore.getFieldBigDecimalValue("Blocked").toString() +
                ", Q1=" + aStockAfer.getFieldBigDecimalValue("Quantity").toString()+ ", B1="+aStockAfer.getFieldBigDecimalValue("Blocked").toString() ;

            }
        } catch (UdrException ex) {
            // If a field is missing or has the wrong type, the log line keeps just the event name
            // and the error text, and the stock operation itself goes on.
            lLog = aEventName + ", Error: " + ex.getMessage();
        }
        logInfo( lLog );
    }

    /**
     * Turns one Stock row into a struct in fixed positions. Without stock id it yields ProductId,
     * Quantity, Blocked, Reserved and Price. With stock id it also yields StoreId and LastUpdate,
     * for the SELECT * list used by the buffer reader.
     */
    private static class TQunantityProductInStockRowConverter implements UdrRowConverter {
        private IUdrIdFactory udrIdFactory;
        private boolean aWithStockId = false;

        TQunantityProductInStockRowConverter( IUdrIdFactory udrIdFactory,boolean aWithStockId ) {
            this.udrIdFactory = udrIdFactory;
            this.aWithStockId = aWithStockId;
        }

        /**
         * Ignores the incoming map and declares the output layout itself. The indices here must
         * match the array positions that convertRow fills.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
            udrColumnMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            udrColumnMap.put("Quantity", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            udrColumnMap.put("Blocked", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            udrColumnMap.put("Reserved", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            udrColumnMap.put("Price", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            if (aWithStockId == true ) {
                udrColumnMap.put("StoreId", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));
                udrColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            }
            return udrColumnMap;
        }

        /**
         * Source columns are found by name through dataColumnMap, so their order in the query does
         * not matter. The numeric columns are parsed from their toString form into BigDecimal,
         * which means a null Quantity, Blocked, Reserved or Price cell would fail on toString.
         */
        @Override
        public Object[] convertRow(UdrColumnMap dataColumnMap, Object[] aDataRow)
        throws UdrException {

            Object[] result ;
            if (aWithStockId == true ) {
                result = new Object[7];
                // Store and product keys go through UdrFactory.getKeyIdAsInt and then the id
                // factory, so the struct holds UdrIdentifier values rather than raw database ints.
                result[5] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aDataRow[dataColumnMap.get("StoreId").getColumnNumber()]));
                if (aDataRow[dataColumnMap.get("LastUpdate").getColumnNumber()] != null) {
                    result[6] = (Date) aDataRow[dataColumnMap.get("LastUpdate").getColumnNumber()];
                }
                else {
                    // A null LastUpdate is replaced by the time built from 0L. Readers of the
                    // buffer list therefore always get a date object in position 6.
                    result[6] = TDateTimeFactory.createDateTime(0L).getTime();
                }
            }
            else {
                result = new Object[5];

            }
            result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aDataRow[dataColumnMap.get("ProductId").getColumnNumber()]));
            result[1] = TNumbersFactory.createNumber(aDataRow[dataColumnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            result[2] = TNumbersFactory.createNumber(aDataRow[dataColumnMap.get("Blocked").getColumnNumber()].toString()).asBigDecimal();
            result[3] = TNumbersFactory.createNumber(aDataRow[dataColumnMap.get("Reserved").getColumnNumber()].toString()).asBigDecimal();
            result[4] = TNumbersFactory.createNumber(aDataRow[dataColumnMap.get("Price").getColumnNumber()].toString()).asBigDecimal();
            return result;

        }
    }



    /**
     * Used only by getQuantityProductInStock. It runs the same five-column query but keeps just
     * Quantity, so the result struct has a single BigDecimal field.
     */
    private static class TOnlyQunantityProductInStockRowConverter implements UdrRowConverter {


        TOnlyQunantityProductInStockRowConverter() {

        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
            udrColumnMap.put("Quantity", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
            return udrColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap dataColumnMap, Object[] aDataRow)
        throws UdrException {

            Object[] result ;
            result = new Object[1];
            result[0] = TNumbersFactory.createNumber(aDataRow[dataColumnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();

            return result;

        }
    }


    /**
     * Shapes ReceiptItem rows for the document loops. Position 0 is the product id, 1 the
     * quantity, 2 and 3 the storno and return flags, and 4 the integer product type.
     */
    private static class TQunantityProductInReceiptItemConverter implements UdrRowConverter {
        private IUdrIdFactory udrIdFactory;

        TQunantityProductInReceiptItemConverter( IUdrIdFactory udrIdFactory) {
            this.udrIdFactory = udrIdFactory;
             }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
            udrColumnMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            udrColumnMap.put("Quantity", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            udrColumnMap.put("IsStorno", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            udrColumnMap.put("IsReturn", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            udrColumnMap.put("ProductType", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            return udrColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap dataColumnMap, Object[] aDataRow)
        throws UdrException {

            Object[] result ;

            result = new Object[5];
            result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aDataRow[dataColumnMap.get("ProductId").getColumnNumber()]));
            result[1] = TNumbersFactory.createNumber(aDataRow[dataColumnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            // The flag column is read as an Integer. A null cell or 0 gives false and any other
            // value gives true; for example, 1 or 2 both make the item count as storno.
            if( aDataRow[dataColumnMap.get("IsStorno").getColumnNumber()] != null) {
            	if(((Integer)aDataRow[dataColumnMap.get("IsStorno").getColumnNumber()]) == 0 ) { 
            		result[2]= new Boolean(false);
            	}
            	else {
            		result[2]= new Boolean(true);
            	}
            }
            else {
            	result[2]= new Boolean(false); 
            }
            if( aDataRow[dataColumnMap.get("IsReturn").getColumnNumber()] != null) {
            	if(((Integer)aDataRow[dataColumnMap.get("IsReturn").getColumnNumber()]) == 0 ) { 
            		result[3]= new Boolean(false);
            	}
            	else {
            		result[3]= new Boolean(true);
            	}
            }
            else {
            	result[3]= new Boolean(false); 
            }

            // Cast without a null check, so a null ProductType cell stays null in the struct and
            // later intValue calls on it would fail.
            result[4] = (Integer) aDataRow[dataColumnMap.get("ProductType").getColumnNumber()];
            
            return result;

        }
    }





    /**
     * Builds the named parameters shared by the insert and update statements. Ids are converted
     * back to ints, and the reserved amount is always bound under the name :Resereved, which both
     * statements use.
     */
    private static ArrayList<ISqlDbStatementNamedParam> insertOrUpdateParams(  UdrStruct aStock, IUdrIdFactory udrIdFactory) throws UdrException {
        ArrayList<ISqlDbStatementNamedParam> result = new ArrayList<ISqlDbStatementNamedParam>();
         result.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(aStock.getFieldIdentifierValue("ProductId"))));
         result.add(TSqlDbNamedFactory.createParam("StoreId", udrIdFactory.getIntFromId(aStock.getFieldIdentifierValue("StoreId"))));
        result.add(TSqlDbNamedFactory.createParam("Quantity", aStock.getFieldBigDecimalValue("Quantity")));
        result.add(TSqlDbNamedFactory.createParam("Blocked", aStock.getFieldBigDecimalValue("Blocked")));
        // Structs from makeUdrToWrite carry the key Resereved, while rows read from the table
        // carry Reserved. Whichever key is present, the value ends up in the same :Resereved
        // parameter.
        if (aStock.hasField("Resereved")==true) {// klucz z literówką, jak w makeUdrToWrite
            result.add(TSqlDbNamedFactory.createParam("Resereved", aStock.getFieldBigDecimalValue("Resereved")));
        }
        else {
            result.add(TSqlDbNamedFactory.createParam("Resereved", aStock.getFieldBigDecimalValue("Reserved")));
        }
        result.add(TSqlDbNamedFactory.createParam("Price", aStock.getFieldBigDecimalValue("Price")));
        return result;
    }

    /**
     * Produces the struct that insertOrUpdateParams expects. Every INumber argument is unwrapped
     * with asBigDecimal, so none of the six arguments may be null.
     */
    public static UdrStruct makeUdrToWrite( UdrIdentifier aStoreId, UdrIdentifier aProductId, INumber aQuantity, INumber aQuantityBlocked,INumber aQuantityReserved, INumber aStockPrice ){

        TBasicUdrStruct udrInsert = new TBasicUdrStruct();
         udrInsert.addIdentifierValue("StoreId", aStoreId);
        udrInsert.addIdentifierValue("ProductId", aProductId);
        udrInsert.addBigDecimalValue("Quantity", aQuantity.asBigDecimal());
        udrInsert.addBigDecimalValue("Blocked", aQuantityBlocked.asBigDecimal());
        udrInsert.addBigDecimalValue("Resereved", aQuantityReserved.asBigDecimal());
        udrInsert.addBigDecimalValue("Price", aStockPrice.asBigDecimal());
        return udrInsert;
    }

    /**
     * The column list lines up with the converters: ProductId, Quantity, Blocked, Reserved, Price.
     * At most one row is expected per product and store pair, because the result is read with
     * readStructOrNull.
     */
    private static String getQunantityProductInStockQuery() {
        return "SELECT ProductId,Quantity,Blocked,Reserved,Price FROM Stock WHERE ProductId=:ProductId AND StoreId=:StoreId";
    }

    /**
     * Filters only by PosId and ReceiptId, the two parts of the document identifier. The store
     * argument passed to the receipt-item readers does not appear in this query.
     */
    private static String getQunantityProductFromReceiptItemQuery() {
        return "SELECT ProductId,Quantity,isStorno,isReturn,ProductType FROM ReceiptItem WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
    }


    /**
     * From schema version 13 on, the row also gets LastUpdate set to the server's getDate(). That
     * stamp is what the since-last-update count and list queries filter on.
     */
    private static String insertToStockQuery( TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase) {
        if (aVersionOfDatabase.getNumberVersion()>=13) {
            return "INSERT INTO Stock(StoreId,ProductId,Quantity,Reserved,Blocked,Price,LastUpdate) VALUES (:StoreId,:ProductId,:Quantity,:Resereved,:Blocked,:Price,getDate())";
        }
        else {
            return "INSERT INTO Stock(StoreId,ProductId,Quantity,Reserved,Blocked,Price) VALUES (:StoreId,:ProductId,:Quantity,:Resereved,:Blocked,:Price)";
        }
    }

    /**
     * Uses a positional ? filled by createOneDateTimeParamList. The count column is aliased Ile,
     * and the converter maps it to the field Count.
     */
    private static String getCountSelectSindLastUpdate() {
        return "Select Count(*) as Ile From Stock Where LastUpdate>=?";
    }


    /**
     * Rewrites Quantity alone and leaves Blocked, Reserved, Price and LastUpdate untouched. It is
     * used by the set and change helpers near the end of this class.
     */
    private static String updateProductQuantityInStockQuery() {
        return "UPDATE Stock SET Quantity= :Quantity WHERE ProductId = :ProductId AND StoreId = :StoreId";
    }


    /**
     * Rewrites all four value columns from the write struct. Callers must therefore supply
     * Blocked, Reserved and Price too; the read-modify-write paths copy them from the row read
     * just before.
     */
    private static String updateToStockQuery( TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase) {
        if (aVersionOfDatabase.getNumberVersion()>=13) {

            return "UPDATE Stock SET" +
                "   Quantity=:Quantity " +
                ", " +
                " Reserved=:Resereved" +
                ", Price=:Price " +
                ", Blocked=:Blocked " +
                "" +
                " , LastUpdate = getDate()" +
                "WHERE StoreId=:StoreId AND ProductId=:ProductId";
        }
        else {
            return "UPDATE Stock SET" +
                "   Quantity=:Quantity " +
                ", " +
                " Reserved=:Resereved" +
                ", Price=:Price " +
                ", Blocked=:Blocked " +
                " " +
                "WHERE StoreId=:StoreId AND ProductId=:ProductId";
        }

    }

    /**
     * Inserts a new row with Blocked, Reserved and Price fixed at 0. Only the quantity comes from
     * the caller.
     */
    private static String insertProductToStockQuery() {
        return "INSERT INTO Stock(productId,StoreId,Quantity,blocked,Reserved,Price) VALUES (:ProductId,:StoreId,:Quantity,0,0,0)";
    }

    /**
     * Returns every column, so the caller's row converter must be built with the stock-id layout
     * to pick StoreId and LastUpdate out by name.
     */
    private static String getSelectStockSinceLastUpdate() {
        return "SELECT * FROM Stock WHERE LastUpdate>=?";
    }



    /**
     * Moves aQuantity from free stock into the blocked amount and returns false when this would
     * leave a negative quantity and aForced is false. For example, with Quantity=10 and Blocked=2,
     * locking 3 gives Quantity=7 and Blocked=5. Locking 12 would give -2, so the method returns
     * false and writes nothing. Reserved and Price are copied unchanged from the row read.
     */
    public static boolean quantityLock( UdrIdentifier aProductId, UdrIdentifier aStockId, INumber aQuantity,  boolean aForced, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection) throws ESqlDbException {

        UdrStruct lStockBeforeUpdate;
        try {
            // Reads without closing the connection, because the same connection is still needed
            // for the write that follows. Only this method's finally block may release it.
            lStockBeforeUpdate = getProductInStock( aProductId, aStockId, aDBConnection, aUdrIdFactory, false );
            if( lStockBeforeUpdate != null ) {


                UdrStruct udrInsert;
                //update stock
                INumber lNewQuantity = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) ).add( aQuantity.negate() );
                // The new values are computed before the negative check. The write struct is
                // therefore built in every case, but it is only used once the check passes.
                INumber lNewBlocked = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Blocked" ) ).add( aQuantity );

                udrInsert = makeUdrToWrite( aStockId, aProductId, lNewQuantity, lNewBlocked,
                TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Reserved" ) ), TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Price" ) ) );

                // compareTo returning -1 means strictly below zero, so a result of exactly 0 is
                // still allowed without aForced.
                if( lNewQuantity.compareTo( TNumbersFactory.ZERO ) == -1 && !aForced ) {
                    return false;
                }
                TDbLibStock.logQuantity("quantityLock", lStockBeforeUpdate,udrInsert);
                updateStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );

            } else  {
                // With no stock row, an unforced lock fails at once. A forced lock creates the row
                // with Quantity=-aQuantity and Blocked=aQuantity; locking 3 on a missing row
                // inserts Quantity=-3, Blocked=3, Reserved=0, Price=0.
                if( !aForced ) {
                    return false;
                }
                UdrStruct udrInsert;
                udrInsert = makeUdrToWrite( aStockId, aProductId, aQuantity.negate(), aQuantity, TNumbersFactory.ZERO, TNumbersFactory.ZERO );
                TDbLibStock.logQuantity("quantityLock", lStockBeforeUpdate,udrInsert);
                writeStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );
            }
            // Reached after either write succeeds. Write errors come as ESqlDbException and are
            // rethrown wrapped instead of turning into a false result.
            return true;
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {
            e.printStackTrace();
            throw new ESqlDbException( e.getMessage() , e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }
    }

    /**
     * Changes only Quantity and keeps Blocked, Reserved and Price from the row read. With
     * absQuantity true, aQuantity becomes the new value; otherwise it is added, so it may be
     * negative to decrease stock.
     */
    public static void quantityUpdate( UdrIdentifier aProductId, UdrIdentifier aStockId, INumber aQuantity, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean absQuantity, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection) throws ESqlDbException {
        UdrStruct lStockBeforeUpdate;
        try {
            lStockBeforeUpdate = getProductInStock( aProductId, aStockId, aDBConnection, aUdrIdFactory,false );
            if( lStockBeforeUpdate != null ) {

                //update stock
                UdrStruct udrInsert;
                INumber lNewQuantity = aQuantity;
                // Example: the stock holds 10 and aQuantity is -4. In relative mode this writes 6,
                // and in absolute mode it writes -4.
                if( !absQuantity ) {
                    lNewQuantity = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) ).add( aQuantity );
                }
                udrInsert = makeUdrToWrite( aStockId, aProductId, lNewQuantity,
                TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Blocked" ) ),
                TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Reserved" ) ),
                TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Price" ) ) );

                 TDbLibStock.logQuantity("quantityUpdate", lStockBeforeUpdate,udrInsert);
                updateStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );
            } else  {
                UdrStruct udrInsert;
                // A missing row is inserted with aQuantity in both modes. In relative mode this
                // equals adding to an implied zero: a delta of -4 creates a row holding -4.
                udrInsert = makeUdrToWrite( aStockId, aProductId, aQuantity, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO );
                TDbLibStock.logQuantity("quantityUpdate", lStockBeforeUpdate,udrInsert);
                writeStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );
            }

        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }
    }



    /**
     * Locks every product in the table against one store. It returns false on the first failure
     * instead of throwing, unless starting the transaction itself fails. Each table entry must
     * hold ProductId and a BigDecimal Quantity.
     */
    public static boolean quantityGroupLock( UdrTable aProducts, UdrIdentifier aStockId, boolean aForced, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection) throws SqlDbNoneTransactionException {


        // When the flag is true, one transaction wraps the whole loop. Either all lock changes are
        // committed, or all are rolled back on the first failure.
        if( aExternalTransaction == true ) {
            locStartTransaction( aDBConnection );
        }
        try {

            for( int i = 0; i < aProducts.getCount(); i++ ) {

                UdrStruct lProduct = (UdrStruct) aProducts.getValue( i );
                // Inner calls get false for both their transaction flag and their release flag, so
                // each single lock runs inside the group transaction and on the still-open
                // connection.
                if( !quantityLock( lProduct.getFieldIdentifierValue( "ProductId" ), aStockId, TNumbersFactory.createNumber( lProduct.getFieldBigDecimalValue( "Quantity" ) ),
                aForced, aDBConnection, aUdrIdFactory, animator, false, aVersionOfDatabase ,false) ) {


                    // A refused lock is turned into an exception so that it takes the same
                    // rollback-and-return-false path as a database error.
                    throw new ESqlDbException ("Nie można zablokować żądanej ilości produktu","Nie można zablokować żądanej ilość produktu gdyż ilość nie zgadza się.");
                }
            }
            if( aExternalTransaction == true ) {
                TDbLibStock.locCommitTransaction( aDBConnection );
            }

        } catch( UdrException e ) {
            if( aExternalTransaction == true ) {
                TDbLibStock.locRollbackTransaction( aDBConnection );
            }

            // Errors are reported only through the false result. The exception itself is discarded
            // after the rollback.
            return false;
        }
        catch( ESqlDbException e ) {
            if( aExternalTransaction == true ) {
                TDbLibStock.locRollbackTransaction( aDBConnection );
            }

            return false;
        }  finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }
        }
        return true;
    }

    /**
     * Releases the locks of every table entry except returns. Unlike the group lock, it reports
     * failure by throwing SqlDbNoneTransactionException, and the entries need an integer isReturn
     * field as well as ProductId and Quantity.
     */
    public static void quantityGroupUnLock( UdrTable aProducts, UdrIdentifier aStockId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection) throws SqlDbNoneTransactionException {

        if( aExternalTransaction == true ) {
            locStartTransaction( aDBConnection );
        }
        try {

            for( int i = 0; i < aProducts.getCount(); i++ ) {
                UdrStruct lProduct = (UdrStruct) aProducts.getValue( i );

                UdrIdentifier lProductId = lProduct.getFieldIdentifierValue( "ProductId" );
                INumber lQuantity = TNumbersFactory.createNumber( lProduct.getFieldBigDecimalValue( "Quantity" ) );

               if (lProduct.getFieldIntegerValue("isReturn").intValue()!= 1) { // w przypadku zwrotu nie zwalniamy blokady

                   // Runs inside the group transaction, with no own transaction and no release. A
                   // failure on any product aborts the rest of the loop through the catch blocks
                   // below.
                   quantityUnlock( lProductId, aStockId, lQuantity, aDBConnection, aUdrIdFactory, animator, aVersionOfDatabase,false ,false);

               }

            }

            if( aExternalTransaction == true ) {
                locCommitTransaction( aDBConnection );
            }

        } catch( UdrException e ) {
            // After the rollback the error is passed on to the caller.
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw new SqlDbNoneTransactionException( e.getMessage(), e );
        }
        catch( ESqlDbException e ) {
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw new SqlDbNoneTransactionException( e.getMessage(), e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }

    }


    /**
     * Reverses quantityLock: it adds aQuantity back to Quantity and takes it from Blocked. For
     * example, Quantity=7 and Blocked=5 with an unlock of 3 gives 10 and 2. The parameter order
     * differs from quantityLock: the version comes before the transaction flag.
     */
    public static void quantityUnlock( UdrIdentifier aProductId, UdrIdentifier aStockId, INumber aQuantity, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aExternalTransaction, boolean aCloseConnection) throws ESqlDbException {

        UdrStruct lStockBeforeUpdate;
        try {
            lStockBeforeUpdate = getProductInStock( aProductId, aStockId, aDBConnection, aUdrIdFactory,false );
            if( lStockBeforeUpdate != null ) {

                //update stock
                INumber lNewQuantity = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) ).add( aQuantity);
                INumber lNewBlocked = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Blocked" ) ).add( aQuantity.negate() );
                UdrStruct udrInsert = makeUdrToWrite( aStockId, aProductId, lNewQuantity, lNewBlocked,
                TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Reserved" ) ), TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Price" ) ) );
                // There is no forced mode. Unlocking more than is blocked throws before anything
                // is written; with Blocked=5, unlocking 6 would give -1 and is refused.
                if( lNewBlocked.compareTo( TNumbersFactory.ZERO ) == -1 ) {
                    throw new ESqlDbException ("Nie można odblokować żądanej ilości produktu","Nie można odblokować żądanej ilość produktu gdyż ilość zablokowana nie zgadza się.");
                }

                TDbLibStock.logQuantity("quantityUnlock", lStockBeforeUpdate,udrInsert);
                updateStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );
            } else {
                // A missing stock row counts as a mismatch too, since there is no blocked amount
                // to release.
                throw new ESqlDbException ("Nie można odblokować żądanej ilości produktu","Nie można odblokować żądanej ilość produktu gdyż ilość zablokowana nie zgadza się.");
            }
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }
    }
    /**
     * Takes aQuantity from Blocked, from Quantity, or from both, depending on the two flags; with
     * both false the row is rewritten with its old values. For example, Quantity=10, Blocked=5 and
     * aQuantity=3 with only the blocked flag give 10 and 2, and with both flags give 7 and 2.
     */
    public static void quantityRemoveLocked( UdrIdentifier aProductId, UdrIdentifier aStockId, INumber aQuantity,boolean aForced,  ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection,boolean lAdjustBlockQuantity,boolean lAdjustQuantity) throws ESqlDbException {

        UdrStruct lStockBeforeUpdate;
        try {
            lStockBeforeUpdate = getProductInStock( aProductId, aStockId, aDBConnection, aUdrIdFactory,false );
            if( lStockBeforeUpdate != null ) {


                //update stock
                INumber lNewQuantity = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) );
                // Without the flag, the read Quantity is kept. This lets the receipt path release
                // a lock that quantityLock already took out of free stock.
                if (lAdjustQuantity==true) {
                    lNewQuantity = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) ).add( aQuantity.negate() );
                }
                INumber lNewBlocked = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Blocked" ) );
                if (lAdjustBlockQuantity==true) {
                    lNewBlocked = TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Blocked" ) ).add( aQuantity.negate() );
                }

                UdrStruct udrInsert = makeUdrToWrite( aStockId, aProductId, lNewQuantity, lNewBlocked,
                TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Reserved" ) ), TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Price" ) ) );

                // Only a negative blocked amount is checked, and only when aForced is false.
                // Quantity may go below zero here without any check.
                if( lNewBlocked.compareTo( TNumbersFactory.ZERO ) == -1 ) {
                    if (aForced==false) {
                        throw new ESqlDbException ("Nie można zmienić stanu produktu gdyż stan nie może być ujemny.");
                    }      
                }

                TDbLibStock.logQuantity("quantityRemoveLocked", lStockBeforeUpdate,udrInsert);
                updateStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );
            } else {

                UdrStruct udrInsert;
                // With no row, a new row is inserted with Quantity=0 and Blocked=-aQuantity,
                // whatever the two flags and aForced say. Removing 3 from a missing row therefore
                // stores Blocked=-3.
                udrInsert = makeUdrToWrite( aStockId, aProductId, TNumbersFactory.ZERO, aQuantity.negate(), TNumbersFactory.ZERO, TNumbersFactory.ZERO );
                TDbLibStock.logQuantity("quantityRemoveLocked", lStockBeforeUpdate,udrInsert);
                writeStock( udrInsert, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase,false );
            }
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }

    }

    /**
     * Returns the free Quantity and ignores Blocked. A missing row reads as ZERO, not null, which
     * differs from getQuantityProductInStock. The release flag is passed into the read itself.
     */
    public static INumber quantityRead( UdrIdentifier aProductId, UdrIdentifier aStockId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, boolean aCloseConnection) throws ESqlDbException {
        UdrStruct lStockBeforeUpdate;
        try {
            lStockBeforeUpdate = getProductInStock( aProductId, aStockId, aDBConnection, aUdrIdFactory,aCloseConnection );
            if( lStockBeforeUpdate != null ) {
                return TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) );
            } else  {
                return TNumbersFactory.ZERO;
            }
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        }
    }

    /**
     * True when the free Quantity is at least aQuantity. For example, stock 5 and request 5 give
     * true, and request 6 gives false. A missing row always gives false, even for a request of
     * zero or less.
     */
    public static boolean quantityIsAvailable( UdrIdentifier aProductId, INumber aQuantity, UdrIdentifier aStockId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, boolean aCloseConnection) throws ESqlDbException {

        UdrStruct lStockBeforeUpdate;
        try {
            lStockBeforeUpdate = getProductInStock( aProductId, aStockId, aDBConnection, aUdrIdFactory,aCloseConnection );
            if( lStockBeforeUpdate != null ) {
                // compareTo not returning -1 means equal or greater, so an exact match counts as
                // available.
                if( TNumbersFactory.createNumber( lStockBeforeUpdate.getFieldBigDecimalValue( "Quantity" ) ).compareTo( aQuantity ) != -1 ) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        }
    }

    /**
     * Returns null when no row exists for the pair. The struct holds ProductId, Quantity, Blocked,
     * Reserved and Price but no StoreId, so callers take the store from their own argument.
     */
    public static UdrStruct getProductInStock( UdrIdentifier aProductId, UdrIdentifier aStockId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, boolean aCloseConnection ) throws UdrException, ESqlDbException {

        ArrayList lParams = new ArrayList();
        lParams.add( TSqlDbNamedFactory.createParam( "ProductId", aUdrIdFactory.getIntFromId( aProductId ) ) );
        lParams.add( TSqlDbNamedFactory.createParam( "StoreId", aUdrIdFactory.getIntFromId( aStockId ) ) );

        UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv( aDBConnection,( getQunantityProductInStockQuery() ), lParams, new TQunantityProductInStockRowConverter( aUdrIdFactory,false ) ,aCloseConnection);
        return result;
    }

    /**
        @operation:Odczytuje ilości produktów z pozycji dokumentu
        @businessrule:Odczyt produktu z dokumentu z bazy
        @param @input:aDocId      Identyfikator dokumentu
        @param @input:aStoreId    Identyfikator magazynu
        @param @input:aDBConnection Połączenie do bazy
        @param @input:aUdrIdFactory UDR
        @param @resultstatus:Odczytane pozycje produktów
    */
    public static UdrTable getProductQuantityFromReceiptItem( UdrIdentifier aDocId,UdrIdentifier aStoreId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory,boolean aCloseConnection ) throws UdrException, ESqlDbException {

        UdrClosableIterator lGetDocProdlist;
        ArrayList lParams = new ArrayList();

        // The document identifier must expand to at least two ints: index 0 is used as PosId and
        // index 1 as ReceiptId.
        int [] lDocData=aUdrIdFactory.getIntTabFromId(aDocId);

        lParams.add( TSqlDbNamedFactory.createParam( "PosId", lDocData[0])  );
        lParams.add( TSqlDbNamedFactory.createParam( "ReceiptId",lDocData[1] ));

        lGetDocProdlist = TSqlDbNamedFactory.readIteratorWithRowConv( aDBConnection,
         (getQunantityProductFromReceiptItemQuery()),
         lParams, new TQunantityProductInReceiptItemConverter( aUdrIdFactory),aCloseConnection  );


         // Copies every row into an in-memory table before closing the iterator. The callers then
         // loop and write on the same connection while no result set is open.
         TBaseUdrTable result = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
            while( lGetDocProdlist.next()  ) {
             result.addElement(lGetDocProdlist.getCurrentValue() );

        }

         lGetDocProdlist.close();
         return result;

    }

/**
    @operation: Zapis stanów towarów na magazynie
    @businessrule: Odczyt danych do dokumentu
    @param @input: aDocId  Identyfikator dokumentu
    @param @input: aForced   Sterowanie wymuszeniem zmniejszenia stanu
    @param @input: aDBConnection Połączenie do bazy
    @param @input: aUdrIdFactory UDR
    @param @input: animator
    @param @input: aExternalTransaction Informacja czy używać zewnętrznej transakcji
  @param @result: result: błąd odczytu danych do dokumentu ESqlDbException
*/
    public static void quantityRemoveLockedFromReceiptItems( UdrIdentifier aDocId,UdrIdentifier aStoreId,boolean aForced, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction,
    TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection)
    throws ESqlDbException {
        try {
            // The document type decides the sign and which columns change for each item. The
            // release flag is false, so the connection stays open for the item reads and writes.
            TDbLibDocument.DocType doctype= TDbLibDocument.readDocTypeById(aDBConnection, aDocId,false);

            UdrTable lDocProducts = getProductQuantityFromReceiptItem( aDocId,aStoreId, aDBConnection, aUdrIdFactory,false );
            for( int i = 0; i < lDocProducts.getCount(); i++ ) {

                UdrStruct lProduct = (UdrStruct) lDocProducts.getValue( i );
                UdrIdentifier lProductId = lProduct.getFieldIdentifierValue( "ProductId" );
                INumber lQuantity = TNumbersFactory.createNumber( lProduct.getFieldBigDecimalValue( "quantity" ) );

                // By default an item only clears the blocked amount that quantityLock set aside,
                // because Quantity was already lowered by that lock.
                boolean lAdjustBlockQuantity=true;
                boolean lAdjustQuantity=false;

                // For FORMULA and FORMULA_CORRECTION documents the quantity is negated and
                // Quantity is adjusted too. Removing -2 therefore adds 2 back to both Blocked and
                // Quantity.
                if (doctype==TDbLibDocument.DocType.FORMULA||doctype==TDbLibDocument.DocType.FORMULA_CORRECTION) {
                    lQuantity=lQuantity.negate();
                    lAdjustQuantity=true;
                }
                else  if (doctype==TDbLibDocument.DocType.RECEIPTEXTERNALRELEASE||doctype==TDbLibDocument.DocType.DOMESTIC_RELEASE||doctype==TDbLibDocument.DocType.EXTERNALRELEASE) {
                    // The listed release document types lower Quantity as well as Blocked, by the
                    // positive item amount.
                    lAdjustQuantity=true;
                }

                // A return negates the amount once more. For example, a returned item of 2 on a
                // FORMULA document is negated twice and removes +2. For PACKAGE products, only
                // Quantity is adjusted and Blocked is left alone.
                if (lProduct.getFieldBooleanValue("isReturn")== true) {
                    lQuantity=lQuantity.negate();
                    if (lProduct.getFieldIntegerValue("ProductType").intValue()==TRetailProductFactory.convertType(IProduct.ProductType.PACKAGE)) {
                        lAdjustBlockQuantity=false;
                        lAdjustQuantity=true;
                    }
                }

               if (lProduct.getFieldBooleanValue("isStorno")== false) { // przy stornie nie zmniejszamy stanu

                   // aExternalTransaction is passed on unchanged, so with true each item is
                   // written in its own transaction, and an exception stops the loop with the
                   // earlier items already written.
                   quantityRemoveLocked( lProductId, aStoreId, lQuantity, aForced, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase, false,lAdjustBlockQuantity,lAdjustQuantity);

               }

               
            }
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }
    }
    /**
        @operation:Blokowanie stanów produktów wysłanych
        @businessrule:Odczyt produktów z dokumentu z bazy i zmiana ich blokady
        @param @intput:aDocId             Identyfikator dokumentu   
        @param @intput:aStoreId           Identyfikator magazynu   
        @param @intput:aForced            Sterowanie wymuszeniem wykonania operacji       
        @param @intput:aDBConnection      Połączenie do bazy     
        @param @intput:aUdrIdFactory      UDR               
        @param @intput:animator           Animator
        @param @intput:aExternalTransaction Obsługa zewnętrznej transakcji    
    */
    public static void quantityLockFromReceiptItems( UdrIdentifier aDocId,UdrIdentifier aStoreId,boolean aForced, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction,
    TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection)
    throws ESqlDbException {
        try {
            // For each item, the current lock is cleared from Blocked first and then taken again.
            // The net effect is that Quantity drops by the item amount while Blocked comes back to
            // its old value. Storno and return flags are not checked here, so every item is
            // processed.
            TDbLibDocument.DocType doctype= TDbLibDocument.readDocTypeById(aDBConnection, aDocId,false);

            UdrTable lDocProducts = getProductQuantityFromReceiptItem(  aDocId,aStoreId, aDBConnection, aUdrIdFactory,false );
            for( int i = 0; i < lDocProducts.getCount(); i++ ) {

                UdrStruct lProduct = (UdrStruct) lDocProducts.getValue( i );
                UdrIdentifier lProductId = lProduct.getFieldIdentifierValue( "ProductId" );
                INumber lQuantity = TNumbersFactory.createNumber( lProduct.getFieldBigDecimalValue( "quantity" ) );

                if (doctype==TDbLibDocument.DocType.FORMULA||doctype==TDbLibDocument.DocType.FORMULA_CORRECTION) {
                    lQuantity=lQuantity.negate();
                }

                // Example: with Quantity=10 and Blocked=4, an item of 3 first gives Blocked=1
                // here, and quantityLock then gives Quantity=7 and Blocked=4. With no row, this
                // step inserts Quantity=0 and Blocked=-3, and the lock below then fails unless
                // aForced.
                quantityRemoveLocked( lProductId, aStoreId, lQuantity, aForced, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase, false,true,false)  ;
                // A refused lock stops the loop with an exception. Any rows already changed stay
                // changed unless the caller's transaction rolls them back.
                if( !quantityLock( lProductId, aStoreId, lQuantity, aForced, aDBConnection, aUdrIdFactory, animator, aExternalTransaction, aVersionOfDatabase, false) ) {
                    throw new ESqlDbException ("Nie można zablokować żądanej ilości produktu","Nie można zablokować żądanej ilość produktu gdyż ilość nie zgadza się.");
                }
            }
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {

            throw new ESqlDbException( e.getMessage() , e );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }
    }



    /**
    
     @operation: zatwierdza dokument i zdejmuje blokadę stanów magazynowych pozycji dokumentu
     @businessrule: Odczyt
     @param @input: aDocumentId  ID dokumentu
     @param @input: aDocumentComment Komentarz dokumentu
     @param @input: aForced Sterowanie blokadą wyjścia poza stan
     @param @input: aStoreId Identyfikator magazynu
     @param @input: aDBConnection Połączenie do bazy
 @param @input: aUdrIdFactory
 @param @input: animator
 @param @input: aVersionOfDatabase
 @param @input: aCloseConnection
    */
    public static void documentActivateWithStock( UdrIdentifier aDocumentId, String aDocumentComment,UdrIdentifier aStoreId, boolean aForced,
    ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase , boolean aCloseConnection)
    throws SqlDbNoneTransactionException ,ESqlDbException {

        try {

            // This method always opens its own transaction, whatever the caller does, and passes
            // false to the nested calls so the document change and the stock changes are committed
            // or rolled back together.
            locStartTransaction( aDBConnection );

            // The document is activated before the stock is touched. If removing locks then fails,
            // the rollback also undoes this activation.
            TDbLibDocument.documentActive(aDocumentId,aDocumentComment,aDBConnection,false,false);
            //odblokowuje produkty
            quantityRemoveLockedFromReceiptItems( aDocumentId,aStoreId, aForced, aDBConnection, aUdrIdFactory,animator, false,aVersionOfDatabase,false );
            // locCommitTransaction only prints commit errors, so a failed commit does not raise an
            // exception here.
            locCommitTransaction( aDBConnection );


        } catch( ESqlDbException e ) {
            // Only ESqlDbException triggers the rollback. The stock loop wraps UdrException into
            // that type, so item field errors take this path too.
            locRollbackTransaction( aDBConnection );

            throw new ESqlDbException( e.getMessage() , e );
        } finally {
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }
        }
    }


/**
@operation: Aktualizuje stany produktów na podstawie pozycji dokumentu
@param aDocId
@param aStoreId
@param aDBConnection
@param aUdrIdFactory
@param animator
@param aVersionOfDatabase
@param aMinusQuantityDocType
@param aExternalTransaction
@param aCloseConnection
throws ESqlDbException
*/
    public static void quantityUpdateFromReceiptItems(  UdrIdentifier aDocId,UdrIdentifier aStoreId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator ,  TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase ,boolean  aMinusQuantityDocType,boolean aExternalTransaction, boolean aCloseConnection )
    throws ESqlDbException {

        // Applies each non-storno item as a relative change through quantityUpdate. It does not
        // start a transaction itself; aExternalTransaction is passed to each item's write.
        try {
            UdrTable lDocProducts = getProductQuantityFromReceiptItem( aDocId,aStoreId, aDBConnection, aUdrIdFactory,false );

            for( int i = 0; i < lDocProducts.getCount(); i++ ) {
                UdrStruct lProduct = (UdrStruct) lDocProducts.getValue( i );
                UdrIdentifier lProductId = lProduct.getFieldIdentifierValue( "ProductId" );
                INumber lQuantity = TNumbersFactory.createNumber( lProduct.getFieldBigDecimalValue( "quantity" ) );

                // jesli dokument nie stornuje to jest update
       
                if (  lProduct.getFieldBooleanValue("isStorno")== false) { 
                    
                    // With aMinusQuantityDocType false the item lowers stock: an item of 4 on a
                    // row holding 10 writes 6. With true the item amount is added instead.
                    if (aMinusQuantityDocType==false) {
                        lQuantity= lQuantity.negate();
                    }
                     // Relative mode is used (absQuantity false), so a missing row is created
                     // holding the signed item amount.
                     quantityUpdate( lProductId, aStoreId, lQuantity, aDBConnection, aUdrIdFactory, animator, false, aExternalTransaction, aVersionOfDatabase,false);
                }              
            }

        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {
               throw new ESqlDbException( e.getMessage() , e );
        }
        finally {
        if (aCloseConnection== true) {
               aDBConnection.release();            
           }
        }
        
    }



    /**
     * Turns the pool's out-of-resources error into SqlDbNoneTransactionException, the exception
     * type that the transactional writers catch and rewrap as ESqlDbException.
     */
    private static void locStartTransaction(ISqlDbResource lConnection)
        throws SqlDbNoneTransactionException {
        try {
            lConnection.startTransaction();
        } catch(SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commit failures are printed and not rethrown, so callers carry on as if the commit had
     * succeeded.
     */
    private static void locCommitTransaction(ISqlDbResource lConnection) {
        try {
            lConnection.commitTransaction();
        } catch(SQLException e) {
            e.printStackTrace();
        } catch(SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rollback failures are printed and not rethrown, so the caller's original exception is still
     * the one that propagates.
     */
    private static void locRollbackTransaction(ISqlDbResource lConnection) {
        try {
            lConnection.rollbackTransaction();
        } catch(SQLException e) {
            e.printStackTrace();
        } catch(SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }




    /**
     * Counts Stock rows whose LastUpdate is on or after aDateTime. Only rows written through the
     * version-13-or-later statements get that stamp set.
     */
    public static int stockCountSinceLastUpdate( ISqlDbResource aDBConnection, IDateTime aDateTime, boolean aCloseConnection )
    throws ESqlDbException {
        String lDbContrDesc = aDBConnection.getDbControllerDescription();
        int lCount = 0;
        try {

            // The empty string and false are passed straight to readStructWithRowConv. Releasing
            // the connection is left to this method's finally block.
            UdrStruct lCountStruct = TSqlDbFactory.readStructWithRowConv( aDBConnection,
            getCountSelectSindLastUpdate(),
            TSqlDbFactory.createOneDateTimeParamList( aDateTime ),
            TSqlDbFactory.createOneIntUdrRowConverter( "Count", "Ile" ), "" ,false);
            lCount = lCountStruct.getFieldIntegerValue( "Count" );


        } catch( UdrException e ) {
            // Both catch blocks build a new exception from a fixed text plus the controller
            // description. The original exception is not attached as the cause.
            throw new ESqlDbException( "[TDbLibStock:stockCountSinceLastUpdate]" + lDbContrDesc + "Wystąpił błąd przy odczycie ilości zmian stanów towarów" );
        } catch( ESqlDbException e ) {
            throw new ESqlDbException( "[TDbLibStock:stockCountSinceLastUpdate]" + lDbContrDesc + "Wystąpił błąd przy odczycie ilości pzmian stanów towarów" );
        } finally{
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }

        }
        return lCount;
    }

        
    /**
     * Returns an open iterator over rows changed since aDateTime, each shaped by the stock-id
     * converter with seven fields. The caller must read and close it.
     */
    public static UdrClosableIterator stockReadListForBufferSinceLastUpdate( ISqlDbResource aDBConnection, IDateTime aDateTime, IUdrIdFactory aUdrIdFactory, boolean aCloseConnection ) throws  ESqlDbException {
         try {
            IDateTime lDateTime = aDateTime;
            ArrayList lParams = new ArrayList();
            lParams.add( TSqlDbFactory.createParam( 1, lDateTime ) );

            // The read itself is told not to release the connection. Even so, the finally block
            // below runs before the caller reads the iterator, so with aCloseConnection true the
            // connection is released while the iterator is still open.
            UdrClosableIterator lList = TSqlDbFactory.readIteratorWithRowConv( aDBConnection, getSelectStockSinceLastUpdate(), lParams,new TQunantityProductInStockRowConverter( aUdrIdFactory,true ),false ) ;
            return lList;
        } catch( ESqlDbException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        }finally {
            if ( aCloseConnection== true) {
                aDBConnection.release();            
           }
        }

    }


    /**
        @param udr
        @param aDBConnection
        @param aUdrIdFactory
        @param animator
        @param aExternalTransaction
        @param aVersionOfDatabase
        @param aCloseConnection
    */
    public static void writeQuantityToStock( UdrStruct udr, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection ) throws UdrException, ESqlDbException  {
        // Upsert for a fully built struct, such as one from makeUdrToWrite. If a row exists for
        // the product and store, all four value columns are overwritten; otherwise a row is
        // inserted. The before-state is logged first, with null for an insert.
        try {
            // aktualizuje istniejący wpis w magazynie albo dodaje nowy
            UdrStruct udrInStock = getProductInStock( udr.getFieldIdentifierValue( "ProductId" ),udr.getFieldIdentifierValue( "StoreId" ), aDBConnection, aUdrIdFactory,false );
            TDbLibStock.logQuantity("writeQuantityToStock",udrInStock,udr);
            if( udrInStock != null ) {
                // Both branches pass false for the transaction flag, so this method never opens a
                // transaction of its own; atomicity depends on the caller's transaction.
                updateStock( udr, aDBConnection, aUdrIdFactory, animator, false,aVersionOfDatabase ,false);
            }
            else {
                writeStock( udr, aDBConnection, aUdrIdFactory, animator, false, aVersionOfDatabase ,false);
            }
        } catch( UdrException e ) {
            throw new ESqlDbException( e.getMessage() , e );
        } catch( ESqlDbException e ) {
                    throw new ESqlDbException( e.getMessage() , e );
        }finally{      
            if ( aCloseConnection== true) {
                aDBConnection.release();
            }
        }     
    }



    /**
     * Inserts the struct as a new Stock row and then refreshes the product's last-update mark.
     * With aExternalTransaction true both statements run in a transaction opened and committed
     * here. An existing row for the same pair would make the insert fail, so callers check with
     * getProductInStock first.
     */
    private static void writeStock( UdrStruct udr, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase ,boolean aCloseConnection) throws ESqlDbException, UdrException {



        try {
            if( aExternalTransaction == true ) {
                locStartTransaction( aDBConnection );
            }
            ArrayList lParams = insertOrUpdateParams( udr, aUdrIdFactory );


            // The statement text depends on the schema version: from version 13 it also sets
            // LastUpdate.
            TSqlDbNamedFactory.write( aDBConnection, insertToStockQuery( aVersionOfDatabase), lParams, "",false );


            // Runs after the stock insert and on the same connection, so the two writes share a
            // transaction when one is open.
            TDbLibProductBase.updateProductLastUpdate(aUdrIdFactory,udr.getFieldIdentifierValue("ProductId"),aDBConnection,false);

            if( aExternalTransaction == true ) {
                locCommitTransaction( aDBConnection );
            }
        } catch( ESqlDbException e ) {
            e.printStackTrace();
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw e;
        } catch( UdrException e ) {
            e.printStackTrace();
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw e;
        } catch( SqlDbNoneTransactionException e ) {
            // This branch is only reached when starting the transaction fails. Nothing was begun,
            // so there is no rollback, and the error is rewrapped as ESqlDbException.
            e.printStackTrace();
            throw new ESqlDbException( e.getLocalizedMessage(), e );
        } finally{
            if( aCloseConnection == true ) {
                aDBConnection.release();
            }

        }
    }

    /**
     * Same flow as writeStock, but with the UPDATE statement. A missing row is updated in zero
     * rows without error, so callers check for the row first.
     */
    private static void updateStock( UdrStruct udr, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, String animator, boolean aExternalTransaction, TDbLibVersionControlBase.VersionOfDatabase aVersionOfDatabase, boolean aCloseConnection )
    throws ESqlDbException, UdrException, ESqlDbException {
            try {
                if( aExternalTransaction == true ) {
                    locStartTransaction( aDBConnection );
                }
                ArrayList lParams = insertOrUpdateParams( udr, aUdrIdFactory );

                // Matches on StoreId and ProductId and overwrites Quantity, Reserved, Price and
                // Blocked. From version 13 it also stamps LastUpdate.
                TSqlDbNamedFactory.write( aDBConnection, updateToStockQuery( aVersionOfDatabase), lParams, "",false );


                TDbLibProductBase.updateProductLastUpdate(aUdrIdFactory,udr.getFieldIdentifierValue("ProductId"),aDBConnection,false);
                if( aExternalTransaction == true ) {
                    locCommitTransaction( aDBConnection );
                }
            } catch( ESqlDbException e ) {
                e.printStackTrace();
                if( aExternalTransaction == true ) {
                    locRollbackTransaction( aDBConnection );
                }
                throw e;
            } catch( UdrException e ) {
                e.printStackTrace();
                if( aExternalTransaction == true ) {
                    locRollbackTransaction( aDBConnection );
                }
                throw e;
            } catch( SqlDbNoneTransactionException e ) {
                // Reached only when opening the transaction fails, so there is nothing to roll
                // back.
                e.printStackTrace();
                throw new ESqlDbException( e.getLocalizedMessage(), e );
            } finally{
                if( aCloseConnection == true ) {
                    aDBConnection.release();
                }

            }
    }


    /**
    @operation Zmiana ilości produktu na stanie magazynowym na podstawie dokumentu
    @businessrule Aktualizacja stanu magazynowego
@param @input document sprawdzony dokument
@param @input aStoreMainId id magazynu
@param @input aDBConnection Połączenie do bazy
@param @input aUdrIdFactory UDR
@param @input aExternalTransaction Obsługa zewnętrznej transakcji
@param @input aCloseConnection Zamykanie polaczenia aktualnego
    @throw Błąd UDR
    @throw Błąd SQL
    */
    public static void changeProductQuantityInStockFromDocument( UdrStruct document, UdrIdentifier aStoreMainId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory,boolean aExternalTransaction, boolean aCloseConnection) throws UdrException, ESqlDbException {

        try {

            // Reads the integer type and the DocItems table. Items must carry IsActive, ProductId
            // and the delivery quantities that the helpers below read. Exceptions pass through
            // unwrapped; this method only guarantees the release.
            int lDocType = document.getFieldIntegerValue( "DocumentType" );
            UdrTable lFieldTableValue = document.getFieldTableValue( "DocItems" );

            boolean lOperationFlag = true;
            // Type 1005 takes the absolute path: the corrected quantities become the new stock
            // values instead of being applied as changes.
            if( lDocType == 1005 ) {
                setProductQuantityInStockFromDocumentsItems( lFieldTableValue, aStoreMainId, aDBConnection, aUdrIdFactory,aExternalTransaction, false );
            } else {
                // For types 1009, 1007 and 1010 the computed change is negated, so the difference
                // is taken off stock instead of added.
                if( lDocType == 1009 || lDocType == 1007 || lDocType == 1010 ) {
                    lOperationFlag = false;
                }

                // Every other type, and those three, go through the relative path with
                // lOperationFlag deciding the sign.
                changeProductQuantityInStockFromDocumentsItems( lFieldTableValue, lDocType, aStoreMainId, aDBConnection, aUdrIdFactory, lOperationFlag,aExternalTransaction, false );
            }
        }
        finally {
            if( aCloseConnection == true ) {
                aDBConnection.release();
            }
        }
    }
    /**
     * Sets each product's Quantity to the sum of the CorrectedDeliveryQuantity of its active
     * items. Several items for one product therefore produce one write instead of the last item
     * overwriting the others.
     */
    private static void setProductQuantityInStockFromDocumentsItems( UdrTable aFieldTableValue, UdrIdentifier aStoreId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory,boolean aExternalTransaction,boolean aCloseConnection )
    throws UdrException, ESqlDbException {
        try {
            // gdyz operacja może dotyczyć wielu pozycji tego samego towaru to agregujemy ilosci


            HashMap<Integer, INumber> lGroupProductQuatity = new HashMap<Integer, INumber>();

            for( int i = 0; i < aFieldTableValue.getCount(); i++ ) {

                UdrStruct udrProduct = (UdrStruct) aFieldTableValue.getValue( i );
                // Items whose IsActive is anything other than 1 are skipped and add nothing to the
                // sums.
                if( udrProduct.getFieldIntegerValue( "IsActive" ).intValue() == 1 ) {
                    Integer lProductId = aUdrIdFactory.getIntFromId( udrProduct.getFieldIdentifierValue( "ProductId" ) );
                    INumber lQuantityActual = TNumbersFactory.ZERO;

                    if( lGroupProductQuatity.containsKey( lProductId ) ) {
                        lQuantityActual = lGroupProductQuatity.get( lProductId );
                    }
                    // Example: two active items for product 7 with 2 and 3 give the map entry 7 →
                    // 5, which becomes the stock value.
                    lGroupProductQuatity.put( lProductId, lQuantityActual.add( TNumbersFactory.createNumber( udrProduct.getFieldBigDecimalValue( "CorrectedDeliveryQuantity" ) ) ) );
                }
            }

            // dla pogrupowanych produktów ustawiamy ilosc
            Set lSet = lGroupProductQuatity.keySet();
            Iterator it = lSet.iterator();

            // HashMap iteration order is unspecified, so the order in which products are written
            // is not tied to the item order.
            while( it.hasNext() ) {
                Integer lIntProductId = (Integer) it.next();
                INumber lQuantity = lGroupProductQuatity.get( lIntProductId );
                if( lQuantity != null ) {
                    // Each product is written separately. With aExternalTransaction true, every
                    // product gets its own transaction, not one for the whole document.
                    setQuantityProductInStock( aUdrIdFactory.createFromInt( lIntProductId ), aStoreId, lQuantity, aDBConnection, aUdrIdFactory,aExternalTransaction, false );
                }
            }
        }finally {
            if( aCloseConnection == true ) {
                aDBConnection.release();
            }
        }
    }

    /**
     * Applies, for each active item, the difference between the corrected and the original
     * delivery quantity as a relative change. aOperation false flips the sign.
     */
    private static void changeProductQuantityInStockFromDocumentsItems( UdrTable aFieldTableValue, int aDocType, UdrIdentifier aStoreId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, boolean aOperation,boolean aExternalTransaction,boolean aCloseConnection )
    throws UdrException, ESqlDbException {

        try {
            for( int i = 0; i < aFieldTableValue.getCount(); i++ ) {

                UdrStruct udrProduct = (UdrStruct) aFieldTableValue.getValue( i );
                if( udrProduct.getFieldIntegerValue( "IsActive" ).intValue() == 1 ) {
                    UdrIdentifier lProductId = udrProduct.getFieldIdentifierValue( "ProductId" );
                    INumber lCorrectQuantity = TNumbersFactory.createNumber( udrProduct.getFieldBigDecimalValue( "CorrectedDeliveryQuantity" ) );
                    INumber lQuantity = TNumbersFactory.createNumber( udrProduct.getFieldBigDecimalValue( "OriginalDeliveryQuantity" ) );
                    INumber lQuantityChange = null;

                    // For type 1016 the difference is computed with subtract; the other branch
                    // computes the same value with add and negate, but then may flip its sign.
                    if( aDocType == 1016 ) {

                        lQuantityChange = lCorrectQuantity.subtract( lQuantity );
                    } else {
                        // Example: corrected 8 and original 5 give +3. With aOperation false this
                        // becomes -3, so a row holding 10 goes to 7.
                        lQuantityChange = lCorrectQuantity.add( lQuantity.negate() );
                        if( aOperation == false ) { // zmniejszamy
                            lQuantityChange = lQuantityChange.negate();
                        }
                    }
                    // A missing row is inserted with the change itself as its quantity, with
                    // Blocked, Reserved and Price set to 0.
                    changeProductQuantityInStock( lProductId, aStoreId, lQuantityChange, aDBConnection, aUdrIdFactory,aExternalTransaction, false );
                }
            }
        }
        finally {
            if( aCloseConnection == true ) {
                aDBConnection.release();
            }
        }
    }





    /**
     * Adds each saved receipt item's quantity to the store's stock with aQuantity true, and
     * subtracts it with false, using an UPDATE statement that adds to the stored Quantity. Items
     * whose product has no Stock row change nothing, because the UPDATE matches zero rows. This
     * path neither logs nor touches LastUpdate or the product's last-update mark.
     */
    public static void changeProductStockFromSavedDocument( ISqlDbResource aDBConnection, int aStoreId, int aPosId, int aReceiptId, boolean aQuantity,boolean aCloseConnection )
    throws Exception {
        UdrClosableIterator dList = null;

        try{
        // The item list is read without releasing the connection, since the same connection
        // carries the updates made while the list is open.
        dList = Pos72ReceiptItem.wczytajListe( aDBConnection, aPosId, aReceiptId ,false);
        String lQuery = "";

        for( ; dList.next(); ) {

            Pos72ReceiptItem dItem = new Pos72ReceiptItem( dList.getCurrentValue() );
            // The arithmetic is done by the database, so there is no read-modify-write. Example:
            // an item of 2 with aQuantity false turns a stored 10 into 8.
            lQuery = "update Stock set Quantity = Quantity + :dIlosc where StoreId = :dStoreId and ProductId = :dProductId";
            ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
            lParams.add( TSqlDbNamedFactory.createParam( "dProductId", dItem.getProductId() ) );
            lParams.add( TSqlDbNamedFactory.createParam( "dStoreId", aStoreId ) );
            if( aQuantity ) {
                lParams.add( TSqlDbNamedFactory.createParam( "dIlosc", dItem.getQuantity() ) );
            } else {
                lParams.add( TSqlDbNamedFactory.createParam( "dIlosc", dItem.getQuantity().negate() ) );
            }
            TSqlDbNamedFactory.write( aDBConnection, lQuery, lParams, "" ,false);

        }
        // The list is closed and the reference cleared on success, so the finally block does not
        // close it a second time.
        dList.close();
        dList = null;

        } finally {
            // After an exception the list may still be open, so it is closed here before the
            // connection is released.
            if( dList != null ) {
                dList.close();
            }
            if (aCloseConnection == true) {
                aDBConnection.release();
            }
            
        }
   
   

    }
  

    /**
     * Sets Quantity to aQuantity. If the row exists only Quantity changes; if not, a row is
     * inserted with Blocked, Reserved and Price at 0. The before and after values are logged, with
     * 0 as the before value for an insert. Both branches then refresh the product's last-update
     * mark.
     */
    private static void setQuantityProductInStock( UdrIdentifier aProductId, UdrIdentifier aStoreId, INumber aQuantity, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory,boolean aExternalTransaction,boolean aCloseConnection )
    throws UdrException, ESqlDbException {


         try {
            if( aExternalTransaction == true ) {
                locStartTransaction( aDBConnection );
            }
            // Runs inside the transaction just opened, so the existence check and the write that
            // follows share it.
            INumber lQuantityInStock = getQuantityProductInStock( aProductId, aStoreId, aDBConnection, aUdrIdFactory,false );

            ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam> ();
            params.add( TSqlDbNamedFactory.createParam( "ProductId", aUdrIdFactory.getIntFromId( aProductId ) ) );
            params.add( TSqlDbNamedFactory.createParam( "StoreId", aUdrIdFactory.getIntFromId( aStoreId ) ) );
            // A null result means no row exists, which is how the insert case is told apart from a
            // row that holds zero.
            if( lQuantityInStock == null ) {
                logQuantity("setQuantityProductInStock", aStoreId, aProductId, TNumbersFactory.ZERO,  aQuantity);
                params.add( TSqlDbNamedFactory.createParam( "Quantity", aQuantity ) );
                TSqlDbNamedFactory.write( aDBConnection, insertProductToStockQuery(), params, "" ,false);
                TDbLibProductBase.updateProductLastUpdate(aUdrIdFactory,aProductId,aDBConnection,false);
            } else {
                logQuantity("setQuantityProductInStock", aStoreId, aProductId, lQuantityInStock,  aQuantity);
                params.add( TSqlDbNamedFactory.createParam( "Quantity", aQuantity ) );
                TSqlDbNamedFactory.write( aDBConnection, updateProductQuantityInStockQuery(), params, "",false );
                 TDbLibProductBase.updateProductLastUpdate(aUdrIdFactory,aProductId,aDBConnection,false);
            }
            if( aExternalTransaction == true ) {
                locCommitTransaction( aDBConnection );
            }
        } catch( UdrException e ) {
            e.printStackTrace();
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw e;
        } catch( ESqlDbException e ) {
            e.printStackTrace();
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw e;
        } catch( SqlDbNoneTransactionException e ) {
            e.printStackTrace();
            throw new ESqlDbException( e.getLocalizedMessage(), e );
        } finally{
            if( aCloseConnection == true ) {
                aDBConnection.release();
            }

        }
    }

    /**
     * Unlike quantityRead, returns null rather than ZERO when no row exists, so the setters can
     * choose between insert and update.
     */
    static INumber getQuantityProductInStock( UdrIdentifier aProductId, UdrIdentifier aStoreId, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, boolean aCloseConnection ) throws UdrException, ESqlDbException {

        ArrayList lParams = new ArrayList();
        lParams.add( TSqlDbNamedFactory.createParam( "ProductId", aUdrIdFactory.getIntFromId( aProductId ) ) );
        lParams.add( TSqlDbNamedFactory.createParam( "StoreId", aUdrIdFactory.getIntFromId( aStoreId ) ) );

        // Uses the Quantity-only converter; the other selected columns are not copied into the
        // struct.
        UdrStruct lProduct = TSqlDbNamedFactory.readStructOrNullWithRowConv( aDBConnection, getQunantityProductInStockQuery(), lParams ,new TOnlyQunantityProductInStockRowConverter() ,aCloseConnection );
        if( lProduct == null ) {
            return null;
        }

        INumber lQuantityInStock = TNumbersFactory.createNumber( lProduct.getFieldBigDecimalValue( "Quantity" ) );
        return lQuantityInStock;
    }





    /**
     * Adds aQuantity, possibly negative, to the stored Quantity, computed here rather than in SQL.
     * A missing row is inserted holding aQuantity with the other values at 0. The old and new
     * amounts are logged, and the product's last-update mark is refreshed.
     */
    private static void changeProductQuantityInStock( UdrIdentifier aProductId, UdrIdentifier aStoreId, INumber aQuantity, ISqlDbResource aDBConnection, IUdrIdFactory aUdrIdFactory, boolean aExternalTransaction,boolean aCloseConnection )
    throws UdrException, ESqlDbException {



        try {
            if( aExternalTransaction == true ) {
                locStartTransaction( aDBConnection );
            }
            INumber lQuantityInStock = getQuantityProductInStock( aProductId, aStoreId, aDBConnection, aUdrIdFactory,false );

            ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam> ();
            params.add( TSqlDbNamedFactory.createParam( "ProductId", aUdrIdFactory.getIntFromId( aProductId ) ) );
            params.add( TSqlDbNamedFactory.createParam( "StoreId", aUdrIdFactory.getIntFromId( aStoreId ) ) );
            // Insert case: the change itself becomes the new amount, and the log shows 0 as the
            // before value.
            if( lQuantityInStock == null ) {
                logQuantity("changeProductQuantityInStock", aStoreId, aProductId, TNumbersFactory.ZERO,  aQuantity);
                params.add( TSqlDbNamedFactory.createParam( "Quantity", aQuantity ) );

                TSqlDbNamedFactory.write( aDBConnection, insertProductToStockQuery(), params, "" ,false);
                TDbLibProductBase.updateProductLastUpdate(aUdrIdFactory,aProductId,aDBConnection,false);
            } else {
                // Example: 10 in stock and a change of -3 log Q0=10, Q1=7 and write 7. Blocked,
                // Reserved and Price are not touched by this update.
                INumber newQuantityInStock=lQuantityInStock.add( aQuantity );
                logQuantity("changeProductQuantityInStock", aStoreId, aProductId, lQuantityInStock,  newQuantityInStock);
                params.add( TSqlDbNamedFactory.createParam( "Quantity", newQuantityInStock) );
                TSqlDbNamedFactory.write( aDBConnection, updateProductQuantityInStockQuery(), params, "",false);
                TDbLibProductBase.updateProductLastUpdate(aUdrIdFactory,aProductId,aDBConnection,false);
            }
            if( aExternalTransaction == true ) {
                locCommitTransaction( aDBConnection );
            }
        } catch( UdrException e ) {
            e.printStackTrace();
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw e;
        } catch( ESqlDbException e ) {
            e.printStackTrace();
            if( aExternalTransaction == true ) {
                locRollbackTransaction( aDBConnection );
            }
            throw e;
        } catch( SqlDbNoneTransactionException e ) {
            e.printStackTrace();
            throw new ESqlDbException( e.getLocalizedMessage(), e );
        } finally{
            if( aCloseConnection == true ) {
                aDBConnection.release();
            }

        }
    }

}
