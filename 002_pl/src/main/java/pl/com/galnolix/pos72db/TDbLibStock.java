/*
 * Keeps per-store product stock rows in the Stock table (Quantity, Blocked, Reserved, Price) in
 * step with receipts and documents. Public entry points read the current row through
 * getProductInStock or getQuantityProductInStock and compute new amounts with INumber arithmetic.
 * They write the result back through updateStock or writeStock, or through the narrower
 * quantity-only statements, and most writes also refresh the product's LastUpdate through
 * TDbLibProductBase. Every mutator takes an ISqlDbResource plus flags that say whether to open a
 * transaction and whether to release the resource at the end. Some batch methods open one
 * transaction and pass false downward so inner calls join it. Private row converters map
 * positional result columns to UDR fields, and an optional static journal receives one FINEST line
 * per quantity change.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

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
 * Biblioteka do obsługi stanów magazynowych.
 */
public class TDbLibStock {

    /**
     * Shared by every call in the process. While it is null, log lines are dropped silently.
     */
    private static IEventJournal locLog = null;

    /**
     * Replaces the journal for all callers at once; passing null turns quantity logging off.
     */
    public static void setLog(IEventJournal locLog) {
        TDbLibStock.locLog = locLog;
    }

    /**
     * Single exit point for all trace output of this class, always at Level.FINEST. It does
     * nothing while no journal is set, so logging never affects the stock writes.
     */
    private static void logInfo(String s) {
        if (locLog != null) {
            locLog.logEvent(Level.FINEST, s);
        }
    }

    /**
     * Loguje zmianę ilości towaru w magazynie
     *
     * @param operation nazwa operacji
     * @param storeId identyfikator magazynu
     * @param productId identyfikator towaru
     * @param oldQuantity poprzednia ilość
     * @param newQuantity nowa ilość
     */
    protected static void logQuantity(
            String operation,
            UdrIdentifier storeId,
            UdrIdentifier productId,
            INumber oldQuantity,
            INumber newQuantity) {
        String sMsg = "";
        // Builds one line of the form [op] S=store, P=product, Q0=old, Q1=new. Callers pass ZERO
        // as the old value when the row did not exist, so a newly inserted row shows Q0=0.
        logInfo("[" + operation + "] S=" + storeId.toString()
                + ", P=" + productId.toString()
                + ", Q0=" + oldQuantity.toString()
                + ", Q1=" + newQuantity.toString());
    }

    /**
     * Variant for full stock structs. oud is the row as read and is null when the row is missing;
     * dCorrection is the struct about to be written. The Q and B pairs show Quantity and Blocked
     * before and after; Reserved and Price are not logged.
     */
    private static void logQuantity(String operation, UdrStruct oud, UdrStruct dCorrection) {
        String sMsg = "";
        try {
            // When there is no prior row, the literal text null is printed for Q0 and B0 instead
            // of reading fields from a null struct.
            if (oud != null) {
                sMsg = "[" + operation + "] S="
                        + dCorrection.getFieldIdentifierValue("StoreId").toString()
                        + ", P="
                        + dCorrection.getFieldIdentifierValue("ProductId").toString()
                        + ", Q0="
                        + oud.getFieldBigDecimalValue("Quantity").toString()
                        + ", B0="
                        + oud.getFieldBigDecimalValue("Blocked").toString()
                        + ", Q1="
                        + dCorrection.getFieldBigDecimalValue("Quantity").toString()
                        + ", B1="
                        + dCorrection.getFieldBigDecimalValue("Blocked").toString();
            } else {
                sMsg = "[" + operation + "] S="
                        + dCorrection.getFieldIdentifierValue("StoreId").toString()
                        + ", P="
                        + dCorrection.getFieldIdentifierValue("ProductId").toString()
                        + ", Q0="
                        + "null"
                        + ", B0="
                        + "null"
                        + ", Q1="
                        + dCorrection.getFieldBigDecimalValue("Quantity").toString()
                        + ", B1="
                        + dCorrection.getFieldBigDecimalValue("Blocked").toString();
            }
        } catch (UdrException ex) {
            // A field lookup failure still leaves a log line naming the operation, so the helper
            // never passes a UdrException on to the stock write that called it.
            sMsg = operation + ", " + "Error: " + ex.getMessage();
        }
        logInfo(sMsg);
    }

    /**
     * Builds the named parameters shared by insertToStockQuery and updateToStockQuery. Identifiers
     * become ints through idFactory.getIntFromId and amounts are bound as BigDecimal. The reserved
     * amount is always bound under the placeholder name Resereved, which both statements use.
     */
    private static ArrayList<ISqlDbStatementNamedParam> insertOrUpdateParams(UdrStruct dStock, IUdrIdFactory idFactory) throws UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(dStock.getFieldIdentifierValue("ProductId"))));
        params.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(dStock.getFieldIdentifierValue("StoreId"))));
        params.add(TSqlDbNamedFactory.createParam("Quantity", dStock.getFieldBigDecimalValue("Quantity")));
        params.add(TSqlDbNamedFactory.createParam("Blocked", dStock.getFieldBigDecimalValue("Blocked")));
        // Structs from makeUdrToWrite carry the field Resereved, while rows read back by
        // TQunantityProductInStockRowConverter carry Reserved. Checking for the former first lets
        // both shapes be written; a struct with neither field fails in getFieldBigDecimalValue.
        if (dStock.hasField("Resereved")) {
            params.add(TSqlDbNamedFactory.createParam("Resereved", dStock.getFieldBigDecimalValue("Resereved")));
        } else {
            params.add(TSqlDbNamedFactory.createParam("Resereved", dStock.getFieldBigDecimalValue("Reserved")));
        }

        params.add(TSqlDbNamedFactory.createParam("Price", dStock.getFieldBigDecimalValue("Price")));
        return params;
    }

    /**
     * Tworzy strukturę rekordu magazynowego do zapisu
     *
     * @param dStoreId
     * @param dProductId
     * @param dQuantity
     * @param dBlocked
     * @param dReserved
     * @param dPrice
     * @return
     */
    public static UdrStruct makeUdrToWrite(
            UdrIdentifier dStoreId,
            UdrIdentifier dProductId,
            INumber dQuantity,
            INumber dBlocked,
            INumber dReserved,
            INumber dPrice) {
        // Sets exactly the six fields that insertOrUpdateParams reads; LastUpdate is set by
        // getDate() in SQL, not here. Each INumber must be non-null because asBigDecimal is called
        // on it.
        TBasicUdrStruct dTmpUdr = new TBasicUdrStruct();
        dTmpUdr.addIdentifierValue("StoreId", dStoreId);
        dTmpUdr.addIdentifierValue("ProductId", dProductId);
        dTmpUdr.addBigDecimalValue("Quantity", dQuantity.asBigDecimal());
        dTmpUdr.addBigDecimalValue("Blocked", dBlocked.asBigDecimal());
        dTmpUdr.addBigDecimalValue("Resereved", dReserved.asBigDecimal());
        dTmpUdr.addBigDecimalValue("Price", dPrice.asBigDecimal());
        return dTmpUdr;

    }

    /**
     * The column order matters: TQunantityProductInStockRowConverter maps results by position,
     * ProductId at 0 through Price at 4.
     */
    private static String getQuantityProductInStockQuery() {
        return "SELECT ProductId,Quantity,Blocked,Reserved,Price FROM Stock "
                + "WHERE ProductId=:ProductId AND StoreId=:StoreId";
    }

    /**
     * Same five columns as the single-product query, for every product of one store, so the same
     * positional converter can read the rows.
     */
    private static String getQuantityProductInStockByStoreIdQuery() {
        return "SELECT ProductId,Quantity,Blocked,Reserved,Price FROM Stock "
                + "WHERE StoreId=:StoreId";
    }

    /**
     * Zwraca query do odczytu ilosci z rekordu pozycji paragonu
     *
     * @return
     */
    private static String getQuantityProductFromReceiptItemQuery() {
        // Five columns in the positional order expected by TQuantityProductInReceiptItemConverter.
        // PosId and ReceiptId together identify the receipt.
        return "SELECT ProductId, Quantity, isStorno, isReturn, ProductType FROM ReceiptItem "
                + "WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
    }

    /**
     * Zwraca query do odczytu ilości i ceny zakupu z rekordu pozycji paragonu
     *
     * @return
     */
    private static String getQuantityProductFromReceiptItemWithPurchasePriceQuery() {
        // Adds Product.PricePurchaseNetto as a sixth column through an inner join, so receipt
        // items whose product has no Product row are not returned.
        return "SELECT ReceiptItem.ProductId, ReceiptItem.Quantity, "
                + "ReceiptItem.isStorno, ReceiptItem.isReturn, ReceiptItem.ProductType, Product.PricePurchaseNetto "
                + " FROM ReceiptItem "
                + " JOIN Product ON ReceiptItem.ProductId=Product.ProductId "
                + "WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
    }

    /**
     * LastUpdate is taken from getDate() on the database side; the LastUpdate-based count and list
     * queries below filter on this column.
     */
    private static String insertToStockQuery() {
        return "INSERT INTO Stock"
                + "(StoreId,ProductId,Quantity,Reserved,Blocked,Price,LastUpdate) "
                + "VALUES (:StoreId,:ProductId,:Quantity,:Resereved,:Blocked,:Price,getDate())";
    }

    /**
     * Uses a positional ? parameter, so it runs through TSqlDbFactory rather than
     * TSqlDbNamedFactory. The count is aliased Ile and read back under that column name.
     */
    private static String getCountSelectSindLastUpdate() {
        return "Select Count(*) as Ile From Stock Where LastUpdate>=?";
    }

    /**
     * Touches only Quantity; Blocked, Reserved, Price and LastUpdate keep their stored values.
     */
    private static String updateProductQuantityInStockQuery() {
        return "UPDATE Stock SET Quantity= :Quantity "
                + "WHERE ProductId = :ProductId AND StoreId = :StoreId";
    }

    /**
     * Overwrites all amounts of one store/product pair and refreshes LastUpdate. If no row
     * matches, the UPDATE affects nothing, which is why callers check for an existing row first
     * and insert otherwise.
     */
    private static String updateToStockQuery() {
        return "UPDATE Stock "
                + "SET   Quantity=:Quantity "
                + ",  Reserved=:Resereved"
                + ", Price=:Price "
                + ", Blocked=:Blocked "
                + " , LastUpdate = getDate()"
                + "WHERE StoreId=:StoreId AND ProductId=:ProductId";
    }

    /**
     * Stores Blocked, Reserved and Price as literal zeros and leaves LastUpdate out of the column
     * list.
     */
    private static String insertProductToStockQuery() {
        return "INSERT INTO Stock"
                + "(productId,StoreId,Quantity,blocked,Reserved,Price) "
                + "VALUES (:ProductId,:StoreId,:Quantity,0,0,0)";
    }

    /**
     * The row converter reads this result by fixed column positions, so those positions follow the
     * column order of the Stock table.
     */
    private static String getSelectStockSinceLastUpdate() {
        return "SELECT * FROM Stock WHERE LastUpdate>=?";
    }

    /**
     * Zablokuj ilość towaru w magazynie: zmniejsz stan i zwiększ ilość
     * zablokowaną
     *
     * @param dProductId Identyfikator towaru
     * @param dStoreId Identyfikator magazynu
     * @param dQuantity Ilość do zablokowania
     * @param bAllowedNegative Czy dopuścić stan ujemny
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction Czy korzystac z transakcji
     * @param releaseResource Czy zwolnic resource
     * @return Czy udało się zablokować i zaktualizować
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static boolean quantityLock(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            INumber dQuantity,
            boolean bAllowedNegative,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource) throws ESqlDbException {
        // Moves dQuantity from Quantity to Blocked for one store/product pair. Example: a row with
        // Quantity 10 and Blocked 2, locked by 3, becomes Quantity 7 and Blocked 5, with Reserved
        // and Price copied unchanged. A refused lock returns false instead of throwing. The
        // finally block releases dbPrd when releaseResource is set, including on those early
        // returns.
        try {
            // The stored row is read first because the new values are computed here and written as
            // absolute amounts, not applied as SQL increments.
            UdrStruct oProduct = getProductInStock(dProductId, dStoreId, dbPrd, idFactory, false);
            //Blokuj jesli mamy co blokowac
            if (oProduct != null) {
                // Quantity minus the requested amount; a negative dQuantity raises Quantity and
                // lowers Blocked instead.
                INumber dCorrection = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
                dCorrection = dCorrection.add(dQuantity.negate());

                INumber nBlocked = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Blocked"));
                nBlocked = nBlocked.add(dQuantity);//Zablokuj produkt

                UdrStruct dCorrectionUdr = makeUdrToWrite(dStoreId,
                        dProductId,
                        dCorrection,
                        nBlocked,
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Reserved")),
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Price")));
                //nie mozna zablokowac produktu jesli mamy wartosc ujemna
                if (dCorrection.compareTo(TNumbersFactory.ZERO) == -1 && !bAllowedNegative) {
                    // The check runs after the struct is built but before logging and writing, so
                    // a refusal leaves the table untouched. Example: Quantity 2 locked by 3 gives
                    // -1, which is refused unless bAllowedNegative is set. Only a strictly
                    // negative result is refused, so exactly 0 is allowed.
                    return false;
                }
                // Logged before the write, so the attempted values reach the journal even if the
                // update then fails.
                logQuantity("quantityLock", oProduct, dCorrectionUdr);
                updateStock(dCorrectionUdr, dbPrd, idFactory, sKey, useTransaction, false);
                return true;
            } else if (bAllowedNegative) {//Jesli mamy dopuscic jesli nie ma towaru na stanie

                // No stock row yet: a new row is inserted with Quantity -dQuantity and Blocked
                // dQuantity. For example, locking 3 creates Quantity -3, Blocked 3, and Reserved
                // and Price 0.
                UdrStruct dCorrectionUdr = makeUdrToWrite(dStoreId,
                        dProductId,
                        dQuantity.negate(),//Utworz ilosc ujemna
                        dQuantity,
                        TNumbersFactory.ZERO, TNumbersFactory.ZERO
                );
                logQuantity("quantityLock", oProduct, dCorrectionUdr);
                writeStock(dCorrectionUdr, dbPrd, idFactory, sKey, useTransaction, false);
                return true;
            } else {
                return false;//produktu nie ma na magazynie i nie mozna dopuscic ujemnych wartosci
            }
        } catch (UdrException ex) {
            // UDR field errors are converted so that callers only need to handle ESqlDbException.
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            // Prints the error and rewraps it, so the caller sees a new ESqlDbException with the
            // same message and the original as its cause.
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }

    }

    /**
     * Zaktualizuj ilosc towaru w magazynie
     *
     * @param dProductId Identyfikator towaru
     * @param dStoreId Identyfikator magazynu
     * @param dQuantity Ilość o jaką należy zwiększyć ilość towarów w magazynie
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param absolute jesli true to ustawiamy ilosc na absolutna wartosc, w
     * przeciwnym razie ilosc jest dodawana do ilosci jaka jest aktualnie w bazie
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void quantityUpdate(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            INumber dQuantity,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean absolute,
            boolean useTransaction,
            boolean releaseResource) throws ESqlDbException {
        // With absolute false, the stored Quantity plus dQuantity is written: stored 10 with
        // dQuantity -4 gives 6. With absolute true, the stored value is replaced: dQuantity 6
        // gives 6, whatever was stored. Blocked, Reserved and Price are carried over from the
        // existing row, and negative results are not checked.
        try {
            UdrStruct oProduct;
            oProduct = getProductInStock(dProductId, dStoreId, dbPrd, idFactory, false);
            if (oProduct != null) {

                INumber nNewQuantity = dQuantity;
                if (!absolute) {
                    nNewQuantity = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
                    nNewQuantity = nNewQuantity.add(dQuantity);
                }
                UdrStruct dCorrection = makeUdrToWrite(dStoreId,
                        dProductId,
                        nNewQuantity,
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Blocked")),
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Reserved")),
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Price")));
                logQuantity("quantityUpdate", oProduct, dCorrection);
                updateStock(dCorrection, dbPrd, idFactory, sKey, useTransaction, false);
            } else {
                // Missing row: dQuantity is inserted as the Quantity whether or not absolute is
                // set, since with a base of zero both readings give the same number. Blocked,
                // Reserved and Price start at 0.
                UdrStruct dCorrection = makeUdrToWrite(dStoreId,
                        dProductId,
                        dQuantity,
                        TNumbersFactory.ZERO,
                        TNumbersFactory.ZERO,
                        TNumbersFactory.ZERO
                );
                logQuantity("quantityUpdate", oProduct, dCorrection);
                writeStock(dCorrection, dbPrd, idFactory, sKey, useTransaction, false);
            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }

    }

    /**
     * Releases blocked amounts for a list of product structs in one store. When requested, a
     * single transaction spans the whole list: each quantityUnlock is called with useTransaction
     * and releaseResource false, so one failing item rolls back the unlocks of all items before
     * it. Any UDR or SQL error is rethrown as SqlDbNoneTransactionException after that rollback.
     */
    public static void quantityGroupUnLock(
            UdrTable dProductList,
            UdrIdentifier dStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource) throws SqlDbNoneTransactionException {

        if (useTransaction) {
            locStartTransaction(dbPrd);
        }
        try {
            // Each element must provide ProductId, Quantity, isReturn and ProductType. isReturn is
            // read as an Integer and compared with 1.
            for (int nPos = 0; nPos < dProductList.getCount(); nPos++) {
                UdrStruct oProd = (UdrStruct) dProductList.getValue(nPos);
                UdrIdentifier dProductId = oProd.getFieldIdentifierValue("ProductId");
                INumber dQuantity = TNumbersFactory.createNumber(oProd.getFieldBigDecimalValue("Quantity"));
                Integer nIsReturn = oProd.getFieldIntegerValue("isReturn");
                int productType = oProd.getFieldIntegerValue("ProductType");
                boolean required = true;
                // Prepaid and service products hold no stock to unlock. Their type codes come from
                // TRetailProductFactory.convertType, so the comparison follows whatever mapping
                // that factory defines.
                if (productType == TRetailProductFactory.convertType(IProduct.ProductType.PREPAID) || productType == TRetailProductFactory.convertType(IProduct.ProductType.SERVICE)) {
                    required = false;
                }
                if (required && nIsReturn.intValue() != 1) {//Odblokuj tylko te, które nie są zwrotne
                    quantityUnlock(dProductId, dStoreId, dQuantity, dbPrd, idFactory, sKey, false, false);
                }
            }
            // The commit is reached only after every item has been processed without an exception.
            if (useTransaction) {
                locCommitTransaction(dbPrd);
            }
        } catch (UdrException e) {
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * Odblokuj ilość towaru: przywróć ją do stanu i zmniejsz ilość zablokowaną
     *
     * @param dProductId
     * @param dStoreId
     * @param dQuantity
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    private static void quantityUnlock(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            INumber dQuantity,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource) throws ESqlDbException {

        // Reverse of quantityLock: dQuantity goes back from Blocked to Quantity. Example: Quantity
        // 7 and Blocked 5, unlocked by 3, become Quantity 10 and Blocked 2.
        try {
            UdrStruct oProduct = getProductInStock(dProductId, dStoreId, dbPrd, idFactory, false);

            if (oProduct != null) {
                INumber dNewQuantity = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
                dNewQuantity = dNewQuantity.add(dQuantity);

                INumber nNewBlocked = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Blocked"));
                nNewBlocked = nNewBlocked.add(dQuantity.negate());

                UdrStruct dCorrection = makeUdrToWrite(dStoreId,
                        dProductId,
                        dNewQuantity,
                        nNewBlocked,
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Reserved")),
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Price")));
                // The write is skipped when Blocked would fall below zero; a result of exactly
                // zero is written. Example: Blocked 2 unlocked by 3 gives -1, so only a log line
                // is produced and Quantity is not restored either. No exception is raised, so
                // quantityGroupUnLock carries on with the next item.
                if (nNewBlocked.compareTo(TNumbersFactory.ZERO) != -1) {
                    logQuantity("quantityUnlock", oProduct, dCorrection);
                    updateStock(dCorrection, dbPrd, idFactory, sKey, useTransaction, false);
                } else {
                    logInfo("[quantityUnlock] Blocked=0, ProductId=" + dProductId.toString());
                }
            } else {
                // A missing stock row is only logged as well; nothing is inserted.
                logInfo("[quantityUnlock] Brak rekordu w Stock, StoreId=" + dStoreId.toString() + ", ProductId=" + dProductId.toString());
            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * zmniejsz ilosc towaru w magazynie
     *
     * @param dProductId Identyfikator towaru
     * @param dStoreId Identyfikator magazynu
     * @param dQuantity Ilość o jaką należy zmniejszyć ilość towarów w magazynie
     * @param bAllowNegative dopuścić stan ujemny
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param releaseResource
     * @param reduceBlocked
     * @param reduceQuantity
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    private static void quantityRemoveLocked(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            INumber dQuantity,
            boolean bAllowNegative,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource,
            boolean reduceBlocked,
            boolean reduceQuantity) throws ESqlDbException {
        // Subtracts dQuantity from Quantity when reduceQuantity is set and from Blocked when
        // reduceBlocked is set; a flag left false keeps the stored value. Example: Quantity 10,
        // Blocked 3 and dQuantity 3 with reduceBlocked only give Quantity 10, Blocked 0; with both
        // flags they give Quantity 7, Blocked 0. A negative dQuantity raises the values instead,
        // which the receipt callers use for formula and return items.
        try {
            UdrStruct oProduct = getProductInStock(dProductId, dStoreId, dbPrd, idFactory, false);
            //Jesli mamy towar w magazynie mozemy zmniejszyc lub zwiekszyc ich ilosc 
            if (oProduct != null) {
                INumber oNewQuantity = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
                if (reduceQuantity) {
                    oNewQuantity = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
                    oNewQuantity = oNewQuantity.add(dQuantity.negate());//odejmij ilosc od aktualnego stanu mag
                }

                INumber oNewBlocked = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Blocked"));
                if (reduceBlocked) {
                    oNewBlocked = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Blocked"));
                    oNewBlocked = oNewBlocked.add(dQuantity.negate());//Odejmij ilosc od zablokowanego stanu mag
                }
                UdrStruct dCorrection = makeUdrToWrite(dStoreId,
                        dProductId,
                        oNewQuantity,
                        oNewBlocked,
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Reserved")),
                        TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Price")));
                // Only the new Blocked value is tested against zero; a negative Quantity is
                // written without complaint. The thrown exception is caught by the ESqlDbException
                // handler below and rewrapped with the same message.
                if (oNewBlocked.compareTo(TNumbersFactory.ZERO) == -1 && !bAllowNegative) {
                    throw (new ESqlDbException("Nie mo\u017cna zmieni\u0107 stanu produktu gdy\u017c stan nie mo\u017ce by\u0107 ujemny."));
                } else {
                    logQuantity("quantityRemoveLocked", oProduct, dCorrection);
                    updateStock(dCorrection, dbPrd, idFactory, sKey, useTransaction, false);
                }
            } else {
                // No row: inserts Quantity 0 and Blocked -dQuantity. This branch does not look at
                // reduceBlocked, reduceQuantity or bAllowNegative; for example, dQuantity 2
                // creates a row with Blocked -2.
                UdrStruct dCorrection = makeUdrToWrite(dStoreId,
                        dProductId,
                        TNumbersFactory.ZERO,
                        dQuantity.negate(),
                        TNumbersFactory.ZERO,
                        TNumbersFactory.ZERO);
                logQuantity("quantityRemoveLocked", oProduct, dCorrection);
                writeStock(dCorrection, dbPrd, idFactory, sKey, useTransaction, false);
            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * Zwróć ilość towaru w magazynie
     *
     * @param dProductId Identyfikator towaru
     * @param dStoreId Identyfikator magazynu
     * @param dbPrd
     * @param idFactory
     * @param mustClose
     * @return
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static INumber quantityRead(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean mustClose) throws ESqlDbException {
        // Unlike getQuantityProductInStock, which returns null, a missing row reads as ZERO here,
        // so callers cannot tell an absent row from an empty one. mustClose is passed to
        // getProductInStock as its last argument, and this method has no finally block that
        // releases the resource.
        try {
            UdrStruct oProduct;
            oProduct = getProductInStock(dProductId, dStoreId, dbPrd, idFactory, mustClose);
            if (oProduct == null) {
                return TNumbersFactory.ZERO;
            }
            return TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }

    }

    /**
     * Sprawdź czy podana ilość towaru jest dostępna
     *
     * @param dProductId Identyfikator towaru
     * @param dQuantity Ilość produktu
     * @param dStoreId Identyfikator magazynu
     * @param dbPrd
     * @param idFactory
     * @param mustClose
     * @return
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static boolean quantityIsAvailable(
            UdrIdentifier dProductId,
            INumber dQuantity,
            UdrIdentifier dStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean mustClose)
            throws ESqlDbException {
        // Compares only Quantity with the request; Blocked and Reserved are not subtracted.
        // Example: Quantity 5 with a request of 5 gives true and a request of 6 gives false. A
        // missing row gives false, even for a request of 0.
        try {
            UdrStruct oProduct;
            oProduct = getProductInStock(dProductId, dStoreId, dbPrd, idFactory, mustClose);
            if (oProduct == null) {
                return false;
            }
            INumber dAvailable = TNumbersFactory.createNumber(oProduct.getFieldBigDecimalValue("Quantity"));
            if (dAvailable.compareTo(dQuantity) != -1) {
                return true;
            } else {
                return false;

            }

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda sluzy do wyciagniecia ilosci z magazynu
     *
     * @param dProductId
     * @param dStoreId
     * @param dbPrd
     * @param idFactory
     * @param bLeaveOpen
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static UdrStruct getProductInStock(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean bLeaveOpen) throws UdrException, ESqlDbException {
        // Returns null when no row matches the pair; otherwise it returns a struct with ProductId,
        // Quantity, Blocked, Reserved and Price, in which null columns have been turned into zero
        // by the converter. This null result is how each read-modify-write method above chooses
        // between update and insert.
        ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<ISqlDbStatementNamedParam>();
        dParams.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(dProductId)));
        dParams.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(dStoreId)));

        return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbPrd,
                getQuantityProductInStockQuery(),
                dParams,
                new TQunantityProductInStockRowConverter(idFactory, false),
                bLeaveOpen);
    }

    /**
     * Iterator over all stock rows of one store, with the same five fields as getProductInStock.
     * Ownership of the iterator passes to the caller, who closes it. The store identifier goes
     * through dIdFactory.getIntFromId before binding.
     */
    public static UdrClosableIterator getProductListInStock(
            UdrIdentifier dStoreId,
            ISqlDbResource dDBRes,
            IUdrIdFactory dIdFactory,
            boolean bLeaveOpen) throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<ISqlDbStatementNamedParam>();
        dParams.add(TSqlDbNamedFactory.createParam("StoreId", dIdFactory.getIntFromId(dStoreId)));

        return TSqlDbNamedFactory.readIteratorWithRowConv(dDBRes,
                getQuantityProductInStockByStoreIdQuery(),
                dParams,
                new TQunantityProductInStockRowConverter(dIdFactory, false),
                bLeaveOpen);

    }

    /**
     * Dodaj towar do magazynu
     *
     * @param dCorrection
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     * @throws pl.com.galnolix.udr.UdrException
     */
    private static void writeStock(
            UdrStruct dCorrection,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource) throws ESqlDbException, UdrException {
        // Inserts a new Stock row from a struct shaped like the output of makeUdrToWrite, then
        // touches the product's LastUpdate through TDbLibProductBase. With useTransaction set, the
        // insert and the product update commit or roll back together.
        try {
            if (useTransaction) {
                locStartTransaction(dbPrd);
            }
            ArrayList<ISqlDbStatementNamedParam> dParams = insertOrUpdateParams(dCorrection, idFactory);
            TSqlDbNamedFactory.write(dbPrd, insertToStockQuery(), dParams, "", false);
            TDbLibProductBase.updateProductLastUpdate(idFactory, dCorrection.getFieldIdentifierValue("ProductId"), dbPrd, false);
            if (useTransaction) {
                locCommitTransaction(dbPrd);
            }
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (UdrException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }

    }

    /**
     * Aktualizuj ilość towaru
     *
     * @param dCorrection
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     * @throws pl.com.galnolix.udr.UdrException
     */
    private static void updateStock(
            UdrStruct dCorrection,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource) throws ESqlDbException, UdrException, ESqlDbException {
        // Same flow as writeStock, but with updateToStockQuery instead of the insert. Quantity,
        // Reserved, Price and Blocked are all overwritten from dCorrection, so the struct must
        // already hold the final values, not deltas.
        try {
            if (useTransaction) {
                locStartTransaction(dbPrd);
            }
            ArrayList<ISqlDbStatementNamedParam> dParams = insertOrUpdateParams(dCorrection, idFactory);
            TSqlDbNamedFactory.write(dbPrd, updateToStockQuery(), dParams, "", false);
            TDbLibProductBase.updateProductLastUpdate(idFactory, dCorrection.getFieldIdentifierValue("ProductId"), dbPrd, false);
            if (useTransaction) {
                locCommitTransaction(dbPrd);
            }
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (UdrException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {

            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * Odczytuje ilości towarów z pozycji paragonu
     *
     * @param dReceiptId
     * @param dbPrd
     * @param idFactory
     * @param mustClose
     * @return
     * @throws pl.com.galnolix.udr.UdrException
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrTable getProductQuantityFromReceiptItem(UdrIdentifier dReceiptId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean mustClose) throws UdrException, ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<ISqlDbStatementNamedParam>();
        // The receipt identifier decodes to two ints: element 0 is bound as PosId and element 1 as
        // ReceiptId.
        int[] aTab = idFactory.getIntTabFromId(dReceiptId);

        dParams.add(TSqlDbNamedFactory.createParam("PosId", aTab[0]));
        dParams.add(TSqlDbNamedFactory.createParam("ReceiptId", aTab[1]));

        // Items are copied into an in-memory table and the iterator is closed, so callers can loop
        // by index while they issue further statements on dbPrd.
        UdrClosableIterator oReceiptItems = TSqlDbNamedFactory.readIteratorWithRowConv(dbPrd,
                getQuantityProductFromReceiptItemQuery(), dParams, new TQuantityProductInReceiptItemConverter(idFactory),
                mustClose);

        TBaseUdrTable oOut = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        while (oReceiptItems.next()) {
            oOut.addElement(oReceiptItems.getCurrentValue());
        }
        oReceiptItems.close();
        return oOut;
    }

    /**
     * Odczytuje ilości towarów i ceny zakupu z pozycji paragonu
     *
     * @param dReceiptId
     * @param dbPrd
     * @param idFactory
     * @param mustClose
     * @return
     * @throws pl.com.galnolix.udr.UdrException
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrTable getProductQuantityFromReceiptItemWithPurchasePrice(UdrIdentifier dReceiptId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean mustClose) throws UdrException, ESqlDbException {
        // Same decoding and copying as getProductQuantityFromReceiptItem; rows also carry
        // PricePurchaseNetto, and the join drops items without a Product row.
        ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<ISqlDbStatementNamedParam>();
        int[] aTab = idFactory.getIntTabFromId(dReceiptId);

        dParams.add(TSqlDbNamedFactory.createParam("PosId", aTab[0]));
        dParams.add(TSqlDbNamedFactory.createParam("ReceiptId", aTab[1]));

        UdrClosableIterator oReceiptItems = TSqlDbNamedFactory.readIteratorWithRowConv(dbPrd,
                getQuantityProductFromReceiptItemWithPurchasePriceQuery(), dParams, new TQuantityProductInReceiptItemWithProductConverter(idFactory),
                mustClose);

        TBaseUdrTable oOut = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        while (oReceiptItems.next()) {
            oOut.addElement(oReceiptItems.getCurrentValue());
        }
        oReceiptItems.close();
        return oOut;
    }

    /**
     * Zdejmuje zablokowane ilości towarów z pozycji paragonu
     *
     * @param dReceiptId
     * @param dStoreId
     * @param bAllowNegative
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param reduceQuanity
     * @param mustClose
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void quantityRemoveLockedFromReceiptItems(UdrIdentifier dReceiptId,
            UdrIdentifier dStoreId,
            boolean bAllowNegative,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean reduceQuanity,
            boolean mustClose) throws ESqlDbException {
        try {

            // The document type decides the sign for every item, so it is read once before the
            // loop.
            TDbLibDocument.DocType docType = TDbLibDocument.readDocTypeById(dbPrd, dReceiptId, false);
            UdrTable dReceiptItems = getProductQuantityFromReceiptItem(dReceiptId, dbPrd, idFactory, false);
            //Zdejmij towar z magazynu

            for (int nPos = 0; nPos < dReceiptItems.getCount(); nPos++) {
                UdrStruct oProd = (UdrStruct) dReceiptItems.getValue(nPos);
                UdrIdentifier dProdId = oProd.getFieldIdentifierValue("ProductId");
                INumber dQuantity = TNumbersFactory.createNumber(oProd.getFieldBigDecimalValue("quantity"));
                // For each item, reduceBlocked starts from the caller's reduceQuanity and
                // reduceQuantity starts false. The checks below may negate dQuantity and switch
                // the flags. Example: an ordinary item of 2 with reduceQuanity true subtracts 2
                // from Blocked only.
                boolean reduceBlocked = reduceQuanity;
                boolean reduceQuantity = false;
                // Formula documents flip the sign and also change Quantity. An item of 2 becomes
                // -2, so Quantity and Blocked each rise by 2 when reduceQuanity is true, or only
                // Quantity rises when it is false.
                if (docType == TDbLibDocument.DocType.FORMULA || docType == TDbLibDocument.DocType.FORMULA_CORRECTION) {
                    dQuantity = dQuantity.negate();
                    reduceQuantity = true;
                }
                // A return flips the sign again, so a return item on a formula document ends up
                // positive. A returned package changes Quantity only: an item of 1 on an ordinary
                // document adds 1 to Quantity and leaves Blocked alone.
                if (oProd.getFieldBooleanValue("isReturn")) {
                    dQuantity = dQuantity.negate();
                    if (oProd.getFieldIntegerValue("ProductType").intValue() == TRetailProductFactory.convertType(IProduct.ProductType.PACKAGE)) {
                        reduceBlocked = false;
                        reduceQuantity = true;
                    }
                }

                int productType = oProd.getFieldIntegerValue("ProductType");
                // Prepaid and service items turn both flags off. This overrides all the choices
                // above, so the item is skipped.
                if (productType == TRetailProductFactory.convertType(IProduct.ProductType.PREPAID) || productType == TRetailProductFactory.convertType(IProduct.ProductType.SERVICE)) {
                    reduceBlocked = false;
                    reduceQuantity = false;
                }

                if ((reduceBlocked || reduceQuantity) && !oProd.getFieldBooleanValue("isStorno")) { //Ignoruj pozycje stornowane
                    // useTransaction is passed through, so when it is true each item commits on
                    // its own. releaseResource is false so the loop keeps the resource for the
                    // next item.
                    quantityRemoveLocked(dProdId,
                            dStoreId,
                            dQuantity,
                            bAllowNegative,
                            dbPrd,
                            idFactory,
                            sKey,
                            useTransaction,
                            false,
                            reduceBlocked,
                            reduceQuantity);
                }

            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Releases the resource once, after all items, whether the loop finished or threw.
            if (mustClose) {
                dbPrd.release();
            }
        }

    }


    /**
     * Przenosi zablokowane ilości towarów z pozycji paragonu na nowe blokady
     *
     * @param dReceiptId
     * @param dStoreId
     * @param bAllowNegative
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param mustClose
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void quantityLockFromReceiptItems(UdrIdentifier dReceiptId,
            UdrIdentifier dStoreId,
            boolean bAllowNegative,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean mustClose) throws ESqlDbException {
        // Turns each receipt item's existing block into a real stock reduction. First Blocked is
        // lowered by the item quantity, then quantityLock moves the same amount from Quantity to
        // Blocked. Example: with Quantity 10, Blocked 3 and an item of 3, the first step leaves
        // Blocked 0 and the lock gives Quantity 7, Blocked 3.
        try {
            TDbLibDocument.DocType docType = TDbLibDocument.readDocTypeById(dbPrd, dReceiptId, false);
            UdrTable dReceiptItems = getProductQuantityFromReceiptItem(dReceiptId, dbPrd, idFactory, false);


            //Przenies zablokowane na prawdziwe blokady 
            for (int nPos = 0; nPos < dReceiptItems.getCount(); nPos++) {
                UdrStruct oProd = (UdrStruct) dReceiptItems.getValue(nPos);
                UdrIdentifier dProdId = oProd.getFieldIdentifierValue("ProductId");
                INumber dQuantity = TNumbersFactory.createNumber(oProd.getFieldBigDecimalValue("quantity"));
                // Formula documents negate the quantity, which runs both steps in reverse. With
                // -3, Blocked first rises by 3, then the lock adds 3 to Quantity and takes 3 from
                // Blocked; the net result is Quantity up by 3 and Blocked unchanged.
                if (docType == TDbLibDocument.DocType.FORMULA || docType == TDbLibDocument.DocType.FORMULA_CORRECTION) {
                    dQuantity = dQuantity.negate();
                }


                // Unlike quantityRemoveLockedFromReceiptItems, no item is skipped here for storno,
                // return or product type. bAllowNegative governs the Blocked check in this step
                // and the Quantity check in the lock.
                quantityRemoveLocked(dProdId,
                        dStoreId,
                        dQuantity,
                        bAllowNegative,
                        dbPrd,
                        idFactory,
                        sKey,
                        useTransaction,
                        false,
                        true,
                        false);
                // A refused lock gives the Blocked reduction back and is reported as an error.
                if (!quantityLock(dProdId,
                        dStoreId,
                        dQuantity,
                        bAllowNegative,
                        dbPrd,
                        idFactory,
                        sKey,
                        useTransaction,
                        false)) {
                    quantityRemoveLocked(dProdId,
                            dStoreId,
                            dQuantity.negate(),
                            bAllowNegative,
                            dbPrd,
                            idFactory,
                            sKey,
                            useTransaction,
                            false,
                            true,
                            false);
                    // Items handled before this one were written by separate calls; only the
                    // current item's Blocked step is reversed before the error is thrown.
                    throw new ESqlDbException("Nie mo\u017cna zablokowa\u0107 \u017c\u0105danej ilo\u015bci produktu");
                }

            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (mustClose) {
                dbPrd.release();
            }
        }
    }

    /**
     * Applies a receipt's stock changes and activates the document as one unit. A transaction is
     * started only if useTransaction is set and dbPrd is not already in one; otherwise the
     * caller's transaction is joined and left for the caller to commit. Inner calls get
     * useTransaction false and never release the resource, and neither does this method.
     */
    public static void documentActivateWithStockAndLots(
            UdrIdentifier dDocId,
            String sDocNumber,
            UdrIdentifier dStoreId,
            boolean bAllowNegative,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean reduceQunatity,
            boolean useTransaction) throws SqlDbNoneTransactionException, ESqlDbException {
        //Rozpocznij transakcje
        try {
            boolean startTransaction = false;
            if (useTransaction) {
                if (!dbPrd.isInTransaction()) {
                    locStartTransaction(dbPrd);
                    startTransaction = true;
                } else {
                    startTransaction = false;
                }
            }
            // Stock changes come before activation, so an error in the stock step stops the
            // document from being activated.
            quantityRemoveLockedFromReceiptItems(dDocId,
                    dStoreId,
                    bAllowNegative,
                    dbPrd,
                    idFactory,
                    sKey,
                    false,
                    reduceQunatity,
                    false);

            //Aktywuj dokument
            TDbLibDocument.documentActive(dDocId, sDocNumber, dbPrd, false, false);


            if (useTransaction) {
                if (startTransaction) {
                    locCommitTransaction(dbPrd);
                }
            }
        } catch (ESqlDbException ex) {
            // Any ESqlDbException rolls back dbPrd here and is then rewrapped with the same
            // message.
            locRollbackTransaction(dbPrd);
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Aktualizuje stany magazynowe na podstawie pozycji paragonu
     *
     * @param dReceiptId
     * @param dStoreId
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param bPositive
     * @param useTransaction
     * @param mustClose
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void quantityUpdateFromReceiptItems(UdrIdentifier dReceiptId,
            UdrIdentifier dStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean bPositive,
            boolean useTransaction,
            boolean mustClose) throws ESqlDbException {
        // Applies every non-storno receipt item as a relative change through quantityUpdate.
        // bPositive true adds the item quantity and false subtracts it; for example, an item of 2
        // with bPositive false lowers Quantity by 2 and leaves Blocked alone. Unlike the
        // lock-based paths, return flags and product type are not consulted.
        try {
            UdrTable dReceiptItems = getProductQuantityFromReceiptItem(dReceiptId, dbPrd, idFactory, false);

            //Zdejmij towar z magazynu
            for (int nPos = 0; nPos < dReceiptItems.getCount(); nPos++) {
                UdrStruct oProd = (UdrStruct) dReceiptItems.getValue(nPos);
                UdrIdentifier dProdId = oProd.getFieldIdentifierValue("ProductId");
                INumber dQuantity = TNumbersFactory.createNumber(oProd.getFieldBigDecimalValue("quantity"));
                if (!oProd.getFieldBooleanValue("isStorno")) { //Ignoruj pozycje stornowane
                    if (!bPositive) {
                        dQuantity = dQuantity.negate();
                    }
                    // Called with absolute and releaseResource false. useTransaction is passed on,
                    // so when it is true each item runs in its own transaction.
                    quantityUpdate(dProdId, dStoreId, dQuantity, dbPrd, idFactory, sKey, false, useTransaction, false);
                }


            }

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (mustClose) {
                dbPrd.release();
            }
        }
    }

    /**
     * Converts the resource's out-of-resources failure into SqlDbNoneTransactionException, the
     * type that the writers catch to tell that no transaction was opened.
     */
    private static void locStartTransaction(ISqlDbResource dbPrd) throws SqlDbNoneTransactionException {
        try {
            dbPrd.startTransaction();
        } catch (SqlDbOutOfResourcesException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Failures are only printed and not passed to the caller, so code after a commit proceeds as
     * if it had succeeded.
     */
    private static void locCommitTransaction(ISqlDbResource dbPrd) {
        try {
            dbPrd.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swallows errors in the same way as the commit helper: a failed rollback is printed, and the
     * exception the caller rethrows is still the original one.
     */
    private static void locRollbackTransaction(ISqlDbResource dbPrd) {
        try {
            dbPrd.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zwraca liczbę rekordów magazynowych zmienionych od podanej daty
     *
     * @param dbPrivate
     * @param dDateTime
     * @param mustClose
     * @return
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static int stockCountSinceLastUpdate(ISqlDbResource dbPrivate, IDateTime dDateTime, boolean mustClose) throws ESqlDbException {
        // The description is read before the try so it can be included in the error text even when
        // the read fails.
        String sDbDescription = dbPrivate.getDbControllerDescription();
        try {
            // Counts rows whose LastUpdate is at or after dDateTime. The one-int converter exposes
            // the Ile column as field Count.
            UdrStruct dStruct = TSqlDbFactory.readStructWithRowConv(dbPrivate,
                    getCountSelectSindLastUpdate(),
                    TSqlDbFactory.createOneDateTimeParamList(dDateTime),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
                    "", false);
            return dStruct.getFieldIntegerValue("Count");

        } catch (UdrException ex) {
            // The replacement exception carries the method name and the database description, but
            // not the original exception.
            throw new ESqlDbException("[TDbLibStock:stockCountSinceLastUpdate]" + sDbDescription
                    + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci zmian stan\u00f3w towar\u00f3w");
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("[TDbLibStock:stockCountSinceLastUpdate]" + sDbDescription
                    + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci pzmian stan\u00f3w towar\u00f3w");
        } finally {
            if (mustClose) {
                dbPrivate.release();
            }
        }

    }

    /**
     * Metoda pobiera iterator zmian stanów towarowych
     *
     * @param dbPrivate
     * @param dDateTime
     * @param dIdFactory
     * @param mustClose
     * @return
     */
    public static UdrClosableIterator stockReadListForBufferSinceLastUpdate(
            ISqlDbResource dbPrivate,
            IDateTime dDateTime,
            IUdrIdFactory dIdFactory,
            boolean mustClose)
            throws ESqlDbException {
        try {
            // A raw list is used because TSqlDbFactory takes positional parameters; index 1 binds
            // the single ? in the query.
            ArrayList dParam = new ArrayList();
            dParam.add(TSqlDbFactory.createParam(1, dDateTime));
            UdrClosableIterator dIterator;
            // With withStockID true, each row also gets StoreId and LastUpdate, and a null
            // LastUpdate becomes the date that the converter builds from 0L.
            dIterator = TSqlDbFactory.readIteratorWithRowConv(dbPrivate,
                    getSelectStockSinceLastUpdate(),
                    dParam,
                    new TQunantityProductInStockRowConverter(dIdFactory, true),
                    false);

            return dIterator;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (mustClose) {
                dbPrivate.release();
            }
        }
    }

    /**
     * Metoda zapisuje ilosc do magazynu na podstawie UDRa
     *
     * @param dStock
     * @param dbPrd
     * @param idFactory
     * @param sKey
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void writeQuantityToStock(
            UdrStruct dStock,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            String sKey,
            boolean useTransaction,
            boolean releaseResource) throws ESqlDbException, UdrException, ESqlDbException {
        try {
            // Writes dStock as given, updating when the store/product row exists and inserting
            // otherwise; its values are absolute, not deltas. Both writes are called with
            // useTransaction false, so transaction control stays with the caller.
            UdrStruct dProductInStockUdr = getProductInStock(dStock.getFieldIdentifierValue("ProductId"),
                    dStock.getFieldIdentifierValue("StoreId"),
                    dbPrd,
                    idFactory,
                    false);
            // Logged against the row as read, so Q0 and B0 show the previous amounts, or null for
            // a new row.
            logQuantity("writeQuantityToStock", dProductInStockUdr, dStock);
            if (dProductInStockUdr != null) {
                updateStock(dStock, dbPrd, idFactory, sKey, false, false);
            } else {
                writeStock(dStock, dbPrd, idFactory, sKey, false, false);
            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }

    }

    /**
     * Zmienia stany magazynowe na podstawie pozycji dokumentu
     *
     * @param dOud
     * @param lStoreId
     * @param dbPrd
     * @param idFactory
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.udr.UdrException
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void changeProductQuantityInStockFromDocument(
            UdrStruct dOud,
            UdrIdentifier lStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean useTransaction,
            boolean releaseResource) throws UdrException, ESqlDbException {
        try {

            // DocumentType selects the mode and DocItems supplies the lines that are applied.
            int nDocType = dOud.getFieldIntegerValue("DocumentType");
            boolean bPositive = true;
            UdrTable dItems = dOud.getFieldTableValue("DocItems");
            // Type 1005 sets each product's Quantity to the summed corrected quantity instead of
            // changing it by a difference.
            if (nDocType == 1005) {
                setProductQuantityInStockFromDocumentsItems(dItems,
                        lStoreId,
                        dbPrd,
                        idFactory,
                        useTransaction,
                        false);
            } else {
                // These five types apply the difference with the opposite sign; every other type,
                // 1016 included, keeps bPositive true.
                if (nDocType == 1009 || nDocType == 1007
                        || nDocType == 1010 || nDocType == 1021
                        || nDocType == 1015) {
                    bPositive = false;
                }
                changeProductQuantityInStockFromDocumentsItems(dItems,
                        nDocType,
                        lStoreId,
                        dbPrd,
                        idFactory,
                        bPositive,
                        useTransaction,
                        false);
            }
        } finally {
            // There is no catch block, so UDR and SQL errors propagate unchanged after the
            // optional release.
            if (releaseResource) {
                dbPrd.release();
            }
        }

    }

    /**
     * Metoda z dokumentu sumuje ilości towarów i ustawia je jako stan w
     * tabeli magazynowej
     *
     * @param dDocumentItems
     * @param lStoreId
     * @param dbPrd
     * @param idFactory
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    private static void setProductQuantityInStockFromDocumentsItems(
            UdrTable dDocumentItems,
            UdrIdentifier lStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean useTransaction,
            boolean releaseResource) throws UdrException, ESqlDbException {
        // Works in two passes: first the active lines are totalled per product, then each total is
        // written as the absolute Quantity. Example: active lines of 3 and 4 for one product set
        // its stock to 7, and an inactive third line of 5 is ignored.
        try {
            //Możemy mieć kilka tych samych pozycji, dlatego sumuj ilości
            HashMap<Integer, INumber> dIloscMap = new HashMap<Integer, INumber>();
            for (int nPos = 0; nPos < dDocumentItems.getCount(); nPos++) {
                UdrStruct dDocumentItem = (UdrStruct) dDocumentItems.getValue(nPos);
                if (dDocumentItem.getFieldIntegerValue("IsActive") == 1) {	//Uwzględniaj tylko aktywne pozycje
                    // Keys are int product ids, so lines are merged by id value; createFromInt
                    // turns each key back into an identifier for the write.
                    Integer lProductId = idFactory.getIntFromId(dDocumentItem.getFieldIdentifierValue("ProductId"));
                    INumber dQuantity = TNumbersFactory.ZERO;
                    if (dIloscMap.containsKey(lProductId)) {
                        dQuantity = dIloscMap.get(lProductId);
                    }
                    dIloscMap.put(lProductId, dQuantity.add(TNumbersFactory.createNumber(dDocumentItem.getFieldBigDecimalValue("CorrectedDeliveryQuantity"))));
                }
            }
            // HashMap iteration order is unspecified, so products are written in no particular
            // order. Each write opens its own transaction when useTransaction is set.
            Iterator<Integer> it = dIloscMap.keySet().iterator();
            while (it.hasNext()) {
                Integer lProductId = it.next();
                INumber lQuantity = dIloscMap.get(lProductId);
                if (lQuantity != null) {
                    //Wywołaj metodę która ustawia ilość na zadaną
                    setQuantityProductInStock(idFactory.createFromInt(lProductId),
                            lStoreId,
                            lQuantity,
                            dbPrd,
                            idFactory,
                            useTransaction, false);
                }
            }

        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * Metoda zmniejsza/zwieksza ilość towarów w magazynie na podstawie
     * dokumentu
     *
     * @param dDocumentItems Pozycje jakie istnieją w dokumencie
     * @param nDocType Typ dokumentu
     * @param lStoreId Identyfikator magazynu
     * @param dbPrd Zasób magazynu
     * @param idFactory Fabryka Identyfikatora
     * @param bPositive Czy zmiana ma zwiększać stan
     * @param useTransaction
     * @param releaseResource
     * @throws pl.com.galnolix.udr.UdrException Wystąpił błąd przy konwersji
     * danych
     */
    private static void changeProductQuantityInStockFromDocumentsItems(
            UdrTable dDocumentItems,
            int nDocType,
            UdrIdentifier lStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean bPositive,
            boolean useTransaction,
            boolean releaseResource) throws UdrException, ESqlDbException {
        try {

            for (int nPos = 0; nPos < dDocumentItems.getCount(); nPos++) {
                UdrStruct dDocumentItem = (UdrStruct) dDocumentItems.getValue(nPos);

                if (dDocumentItem.getFieldIntegerValue("IsActive") == 1) { //przeliczaj tylko to co jest aktywne
                    UdrIdentifier productId = dDocumentItem.getFieldIdentifierValue("ProductId");
                    INumber dQuantity = TNumbersFactory.ZERO;
                    // Each active line contributes its corrected delivery quantity minus its
                    // original one. Example: corrected 5 and original 2 give +3, or -3 when
                    // bPositive is false.
                    INumber dCorrected = TNumbersFactory.createNumber(dDocumentItem.getFieldBigDecimalValue("CorrectedDeliveryQuantity"));
                    INumber dOriginal = TNumbersFactory.createNumber(dDocumentItem.getFieldBigDecimalValue("OriginalDeliveryQuantity"));
                    // For type 1016 the sign is never flipped by bPositive; when called from
                    // changeProductQuantityInStockFromDocument, that type arrives with bPositive
                    // true anyway.
                    if (nDocType == 1016) {
                        dQuantity = dCorrected.subtract(dOriginal);
                    } else {
                        dQuantity = dCorrected.add(dOriginal.negate());
                        if (!bPositive) {
                            dQuantity = dQuantity.negate();
                        }
                    }

                    // Lines are applied one at a time, so repeated products accumulate their
                    // deltas in the stored Quantity. A zero delta still issues a write.
                    changeProductQuantityInStock(productId,
                            lStoreId,
                            dQuantity,
                            dbPrd,
                            idFactory,
                            useTransaction,
                            false);

                }
            }


        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }

    }

    /**
     * Metoda nanosi zmiany w magazynie od zapisanych paragonów fiskalnych
     *
     * @param dbPrd
     * @param lStoreId ID Magazynu
     * @param lPosId Id POSa
     * @param lReceiptId Id Paragonu
     * @param bIsReturn Czy zwiększyć stan zamiast go zmniejszyć
     * @param releaseResource
     */
    public static void changeProductStockFromSavedDocument(
            ISqlDbResource dbPrd,
            int lStoreId, int lPosId, int lReceiptId,
            boolean bIsReturn,
            boolean releaseResource) throws Exception {
        // Takes plain int ids instead of identifiers, reads receipt lines through Pos72ReceiptItem
        // and rewrites Quantity line by line. A sale subtracts the line quantity and bIsReturn
        // adds it: stored 10 with a line of 3 gives 7, or 13 for a return.
        UdrClosableIterator dReceiptIterator = null;
        String sQuery = "";
        ArrayList<ISqlDbStatementNamedParam> dParams = null;
        INumber dIlosc = TNumbersFactory.ZERO;
        try {
            dReceiptIterator = Pos72ReceiptItem.wczytajListe(dbPrd, lPosId, lReceiptId, false);
            while (dReceiptIterator.next()) {
                Pos72ReceiptItem dReceiptItem = new Pos72ReceiptItem(dReceiptIterator.getCurrentValue());
                // This statement has its own parameter names, dIlosc, dStoreId and dProductId.
                // Only Quantity changes; neither Stock.LastUpdate nor the product's LastUpdate is
                // touched.
                sQuery = "UPDATE Stock SET Quantity = :dIlosc WHERE StoreId = :dStoreId and ProductId = :dProductId";
                dParams = TSqlDbNamedFactory.createEmptyParamList();
                dParams.add(TSqlDbNamedFactory.createParam("dProductId", dReceiptItem.getProductId()));
                dParams.add(TSqlDbNamedFactory.createParam("dStoreId", lStoreId));
                dIlosc = TNumbersFactory.ZERO;
                // Read inside the loop, so two lines for the same product build on each other's
                // result.
                INumber dOldQuantity = getQuantityProductInStock(dReceiptItem.getProductId(), Integer.valueOf(lStoreId), dbPrd, false);
                if (bIsReturn) {
                    dIlosc = dOldQuantity.add(dReceiptItem.getQuantity());
                } else {
                    dIlosc = dOldQuantity.add(dReceiptItem.getQuantity().negate());
                }
                dParams.add(TSqlDbNamedFactory.createParam("dIlosc", dIlosc));
                TSqlDbNamedFactory.write(dbPrd, sQuery, dParams, "", false);
            }
            // Setting the iterator to null after the normal close makes the finally block close it
            // only when the loop ended with an exception.
            dReceiptIterator.close();
            dReceiptIterator = null;
        } finally {
            if (dReceiptIterator != null) {
                dReceiptIterator.close();
            }
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * Ustaw ilość towaru w magazynie na podaną wartość
     *
     * @param dProductId Identyfikator towaru
     * @param dStoreId Identyfikator magazynu
     * @param dQuantity Ilość którą należy ustawić w magazynie
     * @param dbPrd
     * @param idFactory
     * @param useTransaction Czy korzystac z transakcji
     * @param releaseResource Czy zwolnic resource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    private static void setQuantityProductInStock(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            INumber dQuantity,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean useTransaction,
            boolean releaseResource) throws UdrException, ESqlDbException {
        try {
            if (useTransaction) {
                locStartTransaction(dbPrd);
            }
            // A null result means there is no stock row. That selects the insert, which stores
            // Blocked, Reserved and Price as 0; otherwise only Quantity is overwritten. For a new
            // row the old value in the log is ZERO.
            INumber dStockQuantity = getQuantityProductInStock(dProductId, dStoreId, dbPrd, idFactory, false);
            ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<>();
            dParams.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(dProductId)));
            dParams.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(dStoreId)));
            if (dStockQuantity == null) {
                logQuantity("setQuantityProductInStock", dStoreId, dProductId, TNumbersFactory.ZERO, dQuantity);
                dParams.add(TSqlDbNamedFactory.createParam("Quantity", dQuantity));
                TSqlDbNamedFactory.write(dbPrd, insertProductToStockQuery(), dParams, "", false);
                // Neither the insert nor the update sets Stock.LastUpdate; only the product's
                // LastUpdate is refreshed.
                TDbLibProductBase.updateProductLastUpdate(idFactory, dProductId, dbPrd, false);
            } else {
                logQuantity("setQuantityProductInStock", dStoreId, dProductId, dStockQuantity, dQuantity);
                dParams.add(TSqlDbNamedFactory.createParam("Quantity", dQuantity));
                TSqlDbNamedFactory.write(dbPrd, updateProductQuantityInStockQuery(), dParams, "", false);
                TDbLibProductBase.updateProductLastUpdate(idFactory, dProductId, dbPrd, false);
            }
            
            if (useTransaction) {
                locCommitTransaction(dbPrd);
            }
        } catch (UdrException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    /**
     * Returns the stored Quantity, or null when the pair has no row. The null lets
     * setQuantityProductInStock and changeProductQuantityInStock choose between insert and update.
     */
    static INumber getQuantityProductInStock(UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean bLeaveOpen) throws UdrException, ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<>();
        dParams.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(dProductId)));
        dParams.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(dStoreId)));
        UdrStruct dQuantity = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbPrd,
                getQuantityProductInStockQuery(),
                dParams,
                new TOnlyQunantityProductInStockRowConverter(),
                bLeaveOpen);
        
        if (dQuantity != null) {
            return TNumbersFactory.createNumber(dQuantity.getFieldBigDecimalValue("Quantity"));
        } else {
            return null;
        }
    }

    /**
     * Variant taking raw int ids, used by changeProductStockFromSavedDocument. It selects only
     * Quantity, passes no row converter to readStructOrNullWithRowConv, and also returns null for
     * a missing row.
     */
    static INumber getQuantityProductInStock(Integer lProductId,
            Integer lStoreId,
            ISqlDbResource dbPrd,
            boolean bLeaveOpen) throws UdrException, ESqlDbException {
        String sQuery = "SELECT Quantity FROM Stock WHERE ProductId=:ProductId AND StoreId=:StoreId";
        ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<>();
        dParams.add(TSqlDbNamedFactory.createParam("ProductId", lProductId));
        dParams.add(TSqlDbNamedFactory.createParam("StoreId", lStoreId));
        UdrStruct dQuantity = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbPrd,
                sQuery,
                dParams,
                null,
                bLeaveOpen);
        
        if (dQuantity != null) {
            return TNumbersFactory.createNumber(dQuantity.getFieldBigDecimalValue("Quantity"));
        } else {
            return null;
        }
    }

    /**
     * Zwiększ/zmniejsz ilość towaru w magazynie
     *
     * @param dProductId Identyfikator towaru
     * @param dStoreId Identyfikator magazynu
     * @param dQuantity Ilość o którą ma się zmienić stan wskazanego towaru
     * @param dbPrd
     * @param idFactory
     * @param useTransaction Czy korzystac z transakcji
     * @param releaseResource Czy zwolnic resource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    private static void changeProductQuantityInStock(
            UdrIdentifier dProductId,
            UdrIdentifier dStoreId,
            INumber dQuantity,
            ISqlDbResource dbPrd,
            IUdrIdFactory idFactory,
            boolean useTransaction,
            boolean releaseResource) throws UdrException, ESqlDbException {
        try {
            if (useTransaction) {
                locStartTransaction(dbPrd);
            }
            // Read-modify-write with a delta: stored 4 with dQuantity -6 writes -2, and negative
            // stock is not checked. With no row the delta itself becomes the new Quantity, for
            // example -6 for a first outgoing document.
            INumber dStockQuantity = getQuantityProductInStock(dProductId, dStoreId, dbPrd, idFactory, false);
            ArrayList<ISqlDbStatementNamedParam> dParams = new ArrayList<>();
            dParams.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(dProductId)));
            dParams.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(dStoreId)));
            if (dStockQuantity == null) {
                logQuantity("changeProductQuantityInStock", dStoreId, dProductId, TNumbersFactory.ZERO, dQuantity);
                dParams.add(TSqlDbNamedFactory.createParam("Quantity", dQuantity));
                TSqlDbNamedFactory.write(dbPrd, insertProductToStockQuery(), dParams, "", false);
                TDbLibProductBase.updateProductLastUpdate(idFactory, dProductId, dbPrd, false);
            } else {
                INumber dNewQuantity = dStockQuantity.add(dQuantity);
                logQuantity("changeProductQuantityInStock", dStoreId, dProductId, dStockQuantity, dNewQuantity);
                dParams.add(TSqlDbNamedFactory.createParam("Quantity", dNewQuantity));
                TSqlDbNamedFactory.write(dbPrd, updateProductQuantityInStockQuery(), dParams, "", false);
                TDbLibProductBase.updateProductLastUpdate(idFactory, dProductId, dbPrd, false);
            }
            
            // Commits the stock write and the product LastUpdate together when this method opened
            // the transaction.
            if (useTransaction) {
                locCommitTransaction(dbPrd);
            }
        } catch (UdrException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(dbPrd);
            }
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            if (releaseResource) {
                dbPrd.release();
            }
        }
    }

    //---------------------------K L A S Y----------------------------------------------------------------
    /**
     * Konwerter pozycji paragonu z ceną zakupu do struktury
     *
     */
    private static class TQuantityProductInReceiptItemWithProductConverter implements UdrRowConverter {

        /**
         * Used to turn the integer key from each result row back into an identifier.
         */
        private IUdrIdFactory udrIdFactory;

        TQuantityProductInReceiptItemWithProductConverter(IUdrIdFactory idFactory) {
            udrIdFactory = idFactory;
        }

        /**
         * Ignores the incoming map and returns a fixed positional layout matching
         * getQuantityProductFromReceiptItemWithPurchasePriceQuery; convertRow then looks up each
         * column through this map.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap oMap = UdrFactory.createColumnMap();
            oMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            oMap.put("Quantity", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            oMap.put("IsStorno", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            oMap.put("IsReturn", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            oMap.put("ProductType", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            oMap.put("PricePurchaseNetto", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));

            return oMap;

        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] rowColumns) throws UdrException {
            // Array slots follow the map order: ProductId, Quantity, IsStorno, IsReturn,
            // ProductType, PricePurchaseNetto.
            Object[] oList = new Object[6];
            oList[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowColumns[columnMap.get("ProductId").getColumnNumber()]));
            // Quantity goes through its string form into INumber and is stored as BigDecimal.
            oList[1] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            // The storno and return flags arrive as Integer: null or 0 becomes false and any other
            // value becomes true.
            if (rowColumns[columnMap.get("IsStorno").getColumnNumber()] != null) {
                oList[2] = ((Integer) rowColumns[columnMap.get("IsStorno").getColumnNumber()]).intValue() == 0 ? new Boolean(false) : new Boolean(true);
            } else {
                oList[2] = new Boolean(false);
            }
            if (rowColumns[columnMap.get("IsReturn").getColumnNumber()] != null) {
                oList[3] = ((Integer) rowColumns[columnMap.get("IsReturn").getColumnNumber()]).intValue() == 0 ? new Boolean(false) : new Boolean(true);
            } else {
                oList[3] = new Boolean(false);
            }
            oList[4] = (Integer) rowColumns[columnMap.get("ProductType").getColumnNumber()];
            oList[5] = TNumbersFactory.createNumber(rowColumns[columnMap.get("PricePurchaseNetto").getColumnNumber()].toString()).asBigDecimal();
            
            return oList;
        }
    }

    /**
     * Konwerter pozycji paragonu do struktury
     *
     */
    private static class TQuantityProductInReceiptItemConverter implements UdrRowConverter {

        private IUdrIdFactory udrIdFactory;

        TQuantityProductInReceiptItemConverter(IUdrIdFactory idFactory) {
            udrIdFactory = idFactory;
        }

        /**
         * Same positional layout as the purchase-price converter, without the sixth column.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
            UdrColumnMap oMap = UdrFactory.createColumnMap();
            oMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            oMap.put("Quantity", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            oMap.put("IsStorno", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            oMap.put("IsReturn", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            oMap.put("ProductType", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));

            return oMap;


        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] rowColumns) throws UdrException {
            // Five slots in map order; the flags are decoded the same way, with null or 0 meaning
            // false.
            Object[] oList = new Object[5];
            oList[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowColumns[columnMap.get("ProductId").getColumnNumber()]));
            oList[1] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            if (rowColumns[columnMap.get("IsStorno").getColumnNumber()] != null) {
                oList[2] = ((Integer) rowColumns[columnMap.get("IsStorno").getColumnNumber()]).intValue() == 0 ? new Boolean(false) : new Boolean(true);
            } else {
                oList[2] = new Boolean(false);
            }
            if (rowColumns[columnMap.get("IsReturn").getColumnNumber()] != null) {
                oList[3] = ((Integer) rowColumns[columnMap.get("IsReturn").getColumnNumber()]).intValue() == 0 ? new Boolean(false) : new Boolean(true);
            } else {
                oList[3] = new Boolean(false);
            }
            oList[4] = (Integer) rowColumns[columnMap.get("ProductType").getColumnNumber()];
            
            return oList;
        }
    }

    /**
     * Konwerter na ilość towarów w magazynie
     */
    private static class TQunantityProductInStockRowConverter implements UdrRowConverter {

        private IUdrIdFactory udrIdFactory;
        /**
         * True when the query also returns StoreId and LastUpdate as columns 5 and 6, as in
         * stockReadListForBufferSinceLastUpdate.
         */
        private boolean bWithStockID;

        TQunantityProductInStockRowConverter(IUdrIdFactory idFactory, boolean withStockID) {
            udrIdFactory = idFactory;
            bWithStockID = withStockID;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
            UdrColumnMap oMap = UdrFactory.createColumnMap();
            oMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            oMap.put("Quantity", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            oMap.put("Blocked", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            oMap.put("Reserved", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            oMap.put("Price", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            if (bWithStockID) {
                oMap.put("StoreId", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));
                oMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            }
            return oMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] rowColumns) throws UdrException {
            // The array size follows bWithStockID: 5 for the plain stock reads, 7 with store and
            // date.
            Object[] oRow = bWithStockID ? new Object[7] : new Object[5];

            oRow[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowColumns[columnMap.get("ProductId").getColumnNumber()]));

            // Each amount defaults to zero and is replaced only when its column is non-null, so
            // callers can do arithmetic on Blocked or Reserved without null checks.
            oRow[1] = TNumbersFactory.ZERO.asBigDecimal();
            if (rowColumns[columnMap.get("Quantity").getColumnNumber()] != null) {
                oRow[1] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            }
            oRow[2] = TNumbersFactory.ZERO.asBigDecimal();
            if (rowColumns[columnMap.get("Blocked").getColumnNumber()] != null) {
                oRow[2] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Blocked").getColumnNumber()].toString()).asBigDecimal();
            }
            oRow[3] = TNumbersFactory.ZERO.asBigDecimal();
            if (rowColumns[columnMap.get("Reserved").getColumnNumber()] != null) {
                oRow[3] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Reserved").getColumnNumber()].toString()).asBigDecimal();
            }
            oRow[4] = TNumbersFactory.ZERO.asBigDecimal();
            if (rowColumns[columnMap.get("Price").getColumnNumber()] != null) {
                oRow[4] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal();
            }
            if (bWithStockID) {
                oRow[5] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowColumns[columnMap.get("StoreId").getColumnNumber()]));
                if (rowColumns[columnMap.get("LastUpdate").getColumnNumber()] != null) {
                    // The column value is cast to java.sql.Date; a null LastUpdate becomes the
                    // value that TDateTimeFactory builds from 0L.
                    oRow[6] = (Date) rowColumns[columnMap.get("LastUpdate").getColumnNumber()];
                } else {
                    oRow[6] = TDateTimeFactory.createDateTime(0L).getTime();
                }

            }
            return oRow;
        }
    }

    /**
     * Konwerter na tylko ilość towarów w magazynie
     */
    private static class TOnlyQunantityProductInStockRowConverter implements UdrRowConverter {

        TOnlyQunantityProductInStockRowConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
            UdrColumnMap oMap = UdrFactory.createColumnMap();
            // A single field, Quantity, read from result column 0.
            oMap.put("Quantity", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
            return oMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] rowColumns) throws UdrException {
            Object[] oRow = new Object[1];
            // Converted through its string form into INumber and stored as BigDecimal.
            oRow[0] = TNumbersFactory.createNumber(rowColumns[columnMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
            return oRow;
        }
    }
}
