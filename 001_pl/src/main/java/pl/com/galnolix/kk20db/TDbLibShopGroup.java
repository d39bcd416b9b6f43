/*
 * Stores and reads shop-group records in the ShopGroup table, together with two per-group
 * price-change settings kept through a config helper. The query-building methods produce the SQL
 * text. addParams turns a UdrStruct into named parameters for the insert and update statements,
 * and TShopGroupUdrVerticalConverter turns result rows back into a 59-field UdrStruct. Writes run
 * inside a transaction opened by locStartTransaction and closed by locCommitTransaction or
 * locRollbackTransaction. The WriteMode decides whether the creation and update timestamps come
 * from the caller or from the database clock. Deletion only clears IsActive, and a separate
 * data-exchange path matches groups by ExternalId rather than GroupId.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * All members are static and the class holds no state of its own. Each public operation works on
 * the ISqlDbResource it is given. Most operations also take a flag that makes them release that
 * resource in their finally block, while a few always release it.
 */
public class TDbLibShopGroup {

    /**
     * Parameter names under the PRODUCT_IMPORT_TO_SHOP section that JShopGroupConfigParamControler
     * reads and writes. The values themselves live in the config store, not in ShopGroup columns.
     */
    private static final String SELL_PRICE_CHANGE = "SellPriceChange";
    private static final String BUY_PRICE_CHANGE = "BuyPriceChange";
    private static final String PRODUCT_IMPORT_TO_SHOP = "ProductImportToShop";

    /**
     * Field names under which the two config values appear in the UdrStruct.
     * readUdrStructFromConfig adds them to the struct, and writeUdrStructToConfig reads them back
     * out of it, so a caller of ShopGroupWrite must supply both as integers.
     */
    public static final String BUY_PRICE_CHANGE_NAME = "ProductImportToShopBuyPriceChange";
    public static final String SELL_PRICE_CHANGE_NAME = "ProductImportToShopSellPriceChange";

    /**
     * Base SELECT over every ShopGroup column. The other read queries append their WHERE or ORDER
     * BY clauses to it, which is why it ends with a space.
     */
    private static String selectQuery() {
        return "SELECT  ShopGroup.* "
                + "FROM ShopGroup ";
    }

    /**
     * Reads a single group by its numeric key. It uses the named parameter GroupId, bound through
     * TSqlDbNamedFactory.
     */
    private static String readQuery() {
        return selectQuery()
                + " WHERE GroupId=:GroupId ";
    }

    /**
     * The named parameter here is dExternalId, and shopGroupReadByExternalId binds exactly that
     * name. Renaming one without the other breaks the bind.
     */
    private static String readQueryByExternalId() {
        return selectQuery()
                + " WHERE ExternalId = :dExternalId ";
    }

    /**
     * No filter is applied: every row, active or not, is returned in whatever order the database
     * chooses.
     */
    private static String readAllQuery() {
        return selectQuery();
    }

    /**
     * Insert used by ShopGroupWrite in NORMAL mode for a new group. Both Creation and LastUpdate
     * take the database's getDate(), so no date parameters are bound. The column list and the
     * VALUES list must stay in the same order, because the columns are matched by position.
     */
    private static String insertNowDateQuery() {
        return "INSERT INTO ShopGroup("
                + "IsActive,Name,ExternalId,IsCentralStore,Creation,LastUpdate,AllowSupplierAddOnShop,"
                + "AllowReceiverAddOnShop,AllowProducerAddOnShop,AllowOrdinaryClientAddOnShop,AllowShopInChainAddOnShop,AllowSupplierEditOnShop,"
                + "AllowReceiverEditOnShop,AllowProducerEditOnShop,AllowOrdinaryClientEditOnShop,AllowShopInChainEditOnShop,"
                + "AllowProductWithStandardBarcodeAddOnShop,AllowProductWithOwnBarcodeAddOnShop,AllowProductWithWeightBarcodeAddOnShop,"
                + "AllowProductWithStandardBarcodeEditOnShop,AllowProductWithOwnBarcodeEditOnShop,"
                + "AllowProductWithWeightBarcodeEditOnShop,AllowProductWithStandardBarcodeEditSellPriceOnShop,"
                + "ProductWithStandardBarcodeSellPriceMaxPercent,"
                + "AllowProductWithOwnBarcodeEditSellPriceOnShop,ProductWithOwnBarcodeSellPriceMaxPercent,"
                + "AllowProductWithWeightBarcodeEditSellPriceOnShop,ProductWithWeightBarcodeSellPriceMaxPercent,"
                + "AllowProductWithStandardBarcodeEditBuyPriceOnShop,ProductWithStandardBarcodeBuyPriceMaxPercent,"
                + "AllowProductWithOwnBarcodeEditBuyPriceOnShop,ProductWithOwnBarcodeBuyPriceMaxPercent,"
                + "AllowProductWithWeightBarcodeEditBuyPriceOnShop,ProductWithWeightBarcodeBuyPriceMaxPercent,"
                + "PricePolicyOnShopSellPrice,PricePolicyOnShopBuyPrice,PricePolicyOnShopBuyPriceMaxPercent,"
                + "PricePolicyOnShopBuyContract,PricePolicyOnShopBuyContractMaxPercent,"
                + "ProductsWithStandardBarcodeCentralImportMode,ProductsWithOwnBarcodeCentralImportMode,"
                + "ProductsWithWeightBarcodeCentralImportMode,ProductsWithStandardBarcodeShopImportMode,"
                + "ProductsWithOwnBarcodeShopImportMode,ProductsWithWeightBarcodeShopImportMode,"
                + "AllowSupplierImportCentral,AllowReceiverImportCentral,AllowProducerImportCentral,"
                + "AllowOrdinaryClientImportCentral,AllowShopInChainImportCentral,"
                + "AllowSupplierImportShop,AllowReceiverImportShop,"
                + "AllowProducerImportShop,AllowOrdinaryClientImportShop,"
                + "AllowShopInChainImportShop,CreateVatRateChangeDocument,VatRateChangeDate) "
                + "VALUES(:IsActive,:Name,:ExternalId,:IsCentralStore,getDate(),getDate(),:AllowSupplierAddOnShop,"
                + ":AllowReceiverAddOnShop,:AllowProducerAddOnShop,:AllowOrdinaryClientAddOnShop,"
                + ":AllowShopInChainAddOnShop,:AllowSupplierEditOnShop,:AllowReceiverEditOnShop,"
                + ":AllowProducerEditOnShop,:AllowOrdinaryClientEditOnShop,:AllowShopInChainEditOnShop,"
                + ":AllowProductWithStandardBarcodeAddOnShop,:AllowProductWithOwnBarcodeAddOnShop,"
                + ":AllowProductWithWeightBarcodeAddOnShop,:AllowProductWithStandardBarcodeEditOnShop,"
                + ":AllowProductWithOwnBarcodeEditOnShop,:AllowProductWithWeightBarcodeEditOnShop,"
                + ":AllowProductWithStandardBarcodeEditSellPriceOnShop,:ProductWithStandardBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithOwnBarcodeEditSellPriceOnShop,:ProductWithOwnBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithWeightBarcodeEditSellPriceOnShop,:ProductWithWeightBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithStandardBarcodeEditBuyPriceOnShop,:ProductWithStandardBarcodeBuyPriceMaxPercent,"
                + ":AllowProductWithOwnBarcodeEditBuyPriceOnShop,:ProductWithOwnBarcodeBuyPriceMaxPercent,"
                + ":AllowProductWithWeightBarcodeEditBuyPriceOnShop,:ProductWithWeightBarcodeBuyPriceMaxPercent,"
                + ":PricePolicyOnShopSellPrice,:PricePolicyOnShopBuyPrice,:PricePolicyOnShopBuyPriceMaxPercent,"
                + ":PricePolicyOnShopBuyContract,:PricePolicyOnShopBuyContractMaxPercent,:ProductsWithStandardBarcodeCentralImportMode,"
                + ":ProductsWithOwnBarcodeCentralImportMode,:ProductsWithWeightBarcodeCentralImportMode,"
                + ":ProductsWithStandardBarcodeShopImportMode,:ProductsWithOwnBarcodeShopImportMode,"
                + ":ProductsWithWeightBarcodeShopImportMode,:AllowSupplierImportCentral,"
                + ":AllowReceiverImportCentral,:AllowProducerImportCentral,:AllowOrdinaryClientImportCentral,"
                + ":AllowShopInChainImportCentral,:AllowSupplierImportShop,:AllowReceiverImportShop,"
                + ":AllowProducerImportShop,:AllowOrdinaryClientImportShop,"
                + ":AllowShopInChainImportShop,:CreateVatRateChangeDocument,"
                + ":VatRateChangeDate)";
    }

    /**
     * Same insert as insertNowDateQuery, except that Creation comes from the :Creation parameter.
     * The synchronization modes use it to keep the caller's creation date, while LastUpdate is
     * still stamped by the database.
     */
    private static String insertWithDateQuery() {
        return "INSERT INTO ShopGroup("
                + "IsActive,Name,ExternalId,IsCentralStore,Creation,LastUpdate,AllowSupplierAddOnShop,"
                + "AllowReceiverAddOnShop,AllowProducerAddOnShop,AllowOrdinaryClientAddOnShop,AllowShopInChainAddOnShop,AllowSupplierEditOnShop,"
                + "AllowReceiverEditOnShop,AllowProducerEditOnShop,AllowOrdinaryClientEditOnShop,AllowShopInChainEditOnShop,"
                + "AllowProductWithStandardBarcodeAddOnShop,AllowProductWithOwnBarcodeAddOnShop,AllowProductWithWeightBarcodeAddOnShop,"
                + "AllowProductWithStandardBarcodeEditOnShop,AllowProductWithOwnBarcodeEditOnShop,"
                + "AllowProductWithWeightBarcodeEditOnShop,AllowProductWithStandardBarcodeEditSellPriceOnShop,"
                + "ProductWithStandardBarcodeSellPriceMaxPercent,"
                + "AllowProductWithOwnBarcodeEditSellPriceOnShop,ProductWithOwnBarcodeSellPriceMaxPercent,"
                + "AllowProductWithWeightBarcodeEditSellPriceOnShop,ProductWithWeightBarcodeSellPriceMaxPercent,"
                + "AllowProductWithStandardBarcodeEditBuyPriceOnShop,ProductWithStandardBarcodeBuyPriceMaxPercent,"
                + "AllowProductWithOwnBarcodeEditBuyPriceOnShop,ProductWithOwnBarcodeBuyPriceMaxPercent,"
                + "AllowProductWithWeightBarcodeEditBuyPriceOnShop,ProductWithWeightBarcodeBuyPriceMaxPercent,"
                + "PricePolicyOnShopSellPrice,PricePolicyOnShopBuyPrice,PricePolicyOnShopBuyPriceMaxPercent,"
                + "PricePolicyOnShopBuyContract,PricePolicyOnShopBuyContractMaxPercent,"
                + "ProductsWithStandardBarcodeCentralImportMode,ProductsWithOwnBarcodeCentralImportMode,"
                + "ProductsWithWeightBarcodeCentralImportMode,ProductsWithStandardBarcodeShopImportMode,"
                + "ProductsWithOwnBarcodeShopImportMode,ProductsWithWeightBarcodeShopImportMode,"
                + "AllowSupplierImportCentral,AllowReceiverImportCentral,AllowProducerImportCentral,"
                + "AllowOrdinaryClientImportCentral,AllowShopInChainImportCentral,"
                + "AllowSupplierImportShop,AllowReceiverImportShop,"
                + "AllowProducerImportShop,AllowOrdinaryClientImportShop,"
                + "AllowShopInChainImportShop,CreateVatRateChangeDocument,VatRateChangeDate) "
                + "VALUES(:IsActive,:Name,:ExternalId,:IsCentralStore,:Creation,getDate(),:AllowSupplierAddOnShop,"
                + ":AllowReceiverAddOnShop,:AllowProducerAddOnShop,:AllowOrdinaryClientAddOnShop,"
                + ":AllowShopInChainAddOnShop,:AllowSupplierEditOnShop,:AllowReceiverEditOnShop,"
                + ":AllowProducerEditOnShop,:AllowOrdinaryClientEditOnShop,:AllowShopInChainEditOnShop,"
                + ":AllowProductWithStandardBarcodeAddOnShop,:AllowProductWithOwnBarcodeAddOnShop,"
                + ":AllowProductWithWeightBarcodeAddOnShop,:AllowProductWithStandardBarcodeEditOnShop,"
                + ":AllowProductWithOwnBarcodeEditOnShop,:AllowProductWithWeightBarcodeEditOnShop,"
                + ":AllowProductWithStandardBarcodeEditSellPriceOnShop,:ProductWithStandardBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithOwnBarcodeEditSellPriceOnShop,:ProductWithOwnBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithWeightBarcodeEditSellPriceOnShop,:ProductWithWeightBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithStandardBarcodeEditBuyPriceOnShop,:ProductWithStandardBarcodeBuyPriceMaxPercent,"
                + ":AllowProductWithOwnBarcodeEditBuyPriceOnShop,:ProductWithOwnBarcodeBuyPriceMaxPercent,"
                + ":AllowProductWithWeightBarcodeEditBuyPriceOnShop,:ProductWithWeightBarcodeBuyPriceMaxPercent,"
                + ":PricePolicyOnShopSellPrice,:PricePolicyOnShopBuyPrice,:PricePolicyOnShopBuyPriceMaxPercent,"
                + ":PricePolicyOnShopBuyContract,:PricePolicyOnShopBuyContractMaxPercent,:ProductsWithStandardBarcodeCentralImportMode,"
                + ":ProductsWithOwnBarcodeCentralImportMode,:ProductsWithWeightBarcodeCentralImportMode,"
                + ":ProductsWithStandardBarcodeShopImportMode,:ProductsWithOwnBarcodeShopImportMode,"
                + ":ProductsWithWeightBarcodeShopImportMode,:AllowSupplierImportCentral,"
                + ":AllowReceiverImportCentral,:AllowProducerImportCentral,:AllowOrdinaryClientImportCentral,"
                + ":AllowShopInChainImportCentral,:AllowSupplierImportShop,:AllowReceiverImportShop,"
                + ":AllowProducerImportShop,:AllowOrdinaryClientImportShop,"
                + ":AllowShopInChainImportShop,:CreateVatRateChangeDocument,"
                + ":VatRateChangeDate)";
    }

    /**
     * Insert that also sets GroupId explicitly, for groups whose identifier was assigned
     * elsewhere. Creation is always bound. LastUpdate is bound or database-stamped depending on
     * isLastUpdate.
     */
    private static String insertWithIdAndDateQuery(boolean isLastUpdate) {
        String query = "INSERT INTO ShopGroup("
                + "IsActive,Name,ExternalId,IsCentralStore,Creation,LastUpdate,GroupId,"
                + "AllowSupplierAddOnShop,AllowReceiverAddOnShop,AllowProducerAddOnShop,"
                + "AllowOrdinaryClientAddOnShop,AllowShopInChainAddOnShop,AllowSupplierEditOnShop,"
                + "AllowReceiverEditOnShop,AllowProducerEditOnShop,AllowOrdinaryClientEditOnShop,"
                + "AllowShopInChainEditOnShop,AllowProductWithStandardBarcodeAddOnShop,"
                + "AllowProductWithOwnBarcodeAddOnShop,AllowProductWithWeightBarcodeAddOnShop,"
                + "AllowProductWithStandardBarcodeEditOnShop,AllowProductWithOwnBarcodeEditOnShop,"
                + "AllowProductWithWeightBarcodeEditOnShop,AllowProductWithStandardBarcodeEditSellPriceOnShop,"
                + "ProductWithStandardBarcodeSellPriceMaxPercent,AllowProductWithOwnBarcodeEditSellPriceOnShop,"
                + "ProductWithOwnBarcodeSellPriceMaxPercent,AllowProductWithWeightBarcodeEditSellPriceOnShop,"
                + "ProductWithWeightBarcodeSellPriceMaxPercent,AllowProductWithStandardBarcodeEditBuyPriceOnShop,"
                + "ProductWithStandardBarcodeBuyPriceMaxPercent,AllowProductWithOwnBarcodeEditBuyPriceOnShop,"
                + "ProductWithOwnBarcodeBuyPriceMaxPercent,AllowProductWithWeightBarcodeEditBuyPriceOnShop,"
                + "ProductWithWeightBarcodeBuyPriceMaxPercent,PricePolicyOnShopSellPrice,"
                + "PricePolicyOnShopBuyPrice,PricePolicyOnShopBuyPriceMaxPercent,PricePolicyOnShopBuyContract,"
                + "PricePolicyOnShopBuyContractMaxPercent,ProductsWithStandardBarcodeCentralImportMode,"
                + "ProductsWithOwnBarcodeCentralImportMode,ProductsWithWeightBarcodeCentralImportMode,"
                + "ProductsWithStandardBarcodeShopImportMode,ProductsWithOwnBarcodeShopImportMode,"
                + "ProductsWithWeightBarcodeShopImportMode,AllowSupplierImportCentral,"
                + "AllowReceiverImportCentral,AllowProducerImportCentral,AllowOrdinaryClientImportCentral,"
                + "AllowShopInChainImportCentral,AllowSupplierImportShop,AllowReceiverImportShop,"
                + "AllowProducerImportShop,AllowOrdinaryClientImportShop,AllowShopInChainImportShop,"
                + "CreateVatRateChangeDocument,VatRateChangeDate)"
                + " VALUES(:IsActive,:Name,:ExternalId,:IsCentralStore,:Creation";
        // With true, the caller must also bind a LastUpdate parameter. ShopGroupWrite does this
        // only in REGENERATEDATABASE mode.
        if (isLastUpdate) {
            query += ",:LastUpdate";
        } else {
            query += ",getDate()";
        }
        // GroupId follows LastUpdate here, matching its position in the column list above. Any
        // column added to one list must be added at the same position in the other.
        query += ",:GroupId,:AllowSupplierAddOnShop,:AllowReceiverAddOnShop,"
                + ":AllowProducerAddOnShop,:AllowOrdinaryClientAddOnShop,:AllowShopInChainAddOnShop,"
                + ":AllowSupplierEditOnShop,:AllowReceiverEditOnShop,:AllowProducerEditOnShop,"
                + ":AllowOrdinaryClientEditOnShop,:AllowShopInChainEditOnShop,"
                + ":AllowProductWithStandardBarcodeAddOnShop,:AllowProductWithOwnBarcodeAddOnShop,"
                + ":AllowProductWithWeightBarcodeAddOnShop,:AllowProductWithStandardBarcodeEditOnShop,"
                + ":AllowProductWithOwnBarcodeEditOnShop,:AllowProductWithWeightBarcodeEditOnShop,"
                + ":AllowProductWithStandardBarcodeEditSellPriceOnShop,:ProductWithStandardBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithOwnBarcodeEditSellPriceOnShop,:ProductWithOwnBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithWeightBarcodeEditSellPriceOnShop,:ProductWithWeightBarcodeSellPriceMaxPercent,"
                + ":AllowProductWithStandardBarcodeEditBuyPriceOnShop,:ProductWithStandardBarcodeBuyPriceMaxPercent,"
                + ":AllowProductWithOwnBarcodeEditBuyPriceOnShop,:ProductWithOwnBarcodeBuyPriceMaxPercent,"
                + ":AllowProductWithWeightBarcodeEditBuyPriceOnShop,:ProductWithWeightBarcodeBuyPriceMaxPercent,"
                + ":PricePolicyOnShopSellPrice,:PricePolicyOnShopBuyPrice,:PricePolicyOnShopBuyPriceMaxPercent,"
                + ":PricePolicyOnShopBuyContract,:PricePolicyOnShopBuyContractMaxPercent,"
                + ":ProductsWithStandardBarcodeCentralImportMode,:ProductsWithOwnBarcodeCentralImportMode,"
                + ":ProductsWithWeightBarcodeCentralImportMode,:ProductsWithStandardBarcodeShopImportMode,"
                + ":ProductsWithOwnBarcodeShopImportMode,:ProductsWithWeightBarcodeShopImportMode,"
                + ":AllowSupplierImportCentral,:AllowReceiverImportCentral,:AllowProducerImportCentral,"
                + ":AllowOrdinaryClientImportCentral,:AllowShopInChainImportCentral,"
                + ":AllowSupplierImportShop,:AllowReceiverImportShop,:AllowProducerImportShop,"
                + ":AllowOrdinaryClientImportShop,:AllowShopInChainImportShop,:CreateVatRateChangeDocument,"
                + ":VatRateChangeDate)";
        return query;
    }

    /**
     * Shared SET clause covering every writable column except Creation, LastUpdate and GroupId. It
     * deliberately ends without a trailing comma or WHERE, because the two callers below append
     * ",..." date assignments and the GroupId filter.
     */
    private static String updateQuery() {
        return "UPDATE ShopGroup "
                + "SET IsActive=:IsActive,Name=:Name,ExternalId=:ExternalId,IsCentralStore=:IsCentralStore, "
                + "AllowSupplierAddOnShop=:AllowSupplierAddOnShop, AllowReceiverAddOnShop=:AllowReceiverAddOnShop, "
                + "AllowProducerAddOnShop=:AllowProducerAddOnShop, AllowOrdinaryClientAddOnShop=:AllowOrdinaryClientAddOnShop, "
                + "AllowShopInChainAddOnShop=:AllowShopInChainAddOnShop,"
                + "AllowSupplierEditOnShop=:AllowSupplierEditOnShop, AllowReceiverEditOnShop=:AllowReceiverEditOnShop, "
                + "AllowProducerEditOnShop=:AllowProducerEditOnShop, AllowOrdinaryClientEditOnShop=:AllowOrdinaryClientEditOnShop, "
                + "AllowShopInChainEditOnShop=:AllowShopInChainEditOnShop, AllowProductWithStandardBarcodeAddOnShop=:AllowProductWithStandardBarcodeAddOnShop, "
                + "AllowProductWithOwnBarcodeAddOnShop=:AllowProductWithOwnBarcodeAddOnShop, AllowProductWithWeightBarcodeAddOnShop=:AllowProductWithWeightBarcodeAddOnShop, "
                + "AllowProductWithStandardBarcodeEditOnShop=:AllowProductWithStandardBarcodeEditOnShop, AllowProductWithOwnBarcodeEditOnShop=:AllowProductWithOwnBarcodeEditOnShop, "
                + "AllowProductWithWeightBarcodeEditOnShop=:AllowProductWithWeightBarcodeEditOnShop, AllowProductWithStandardBarcodeEditSellPriceOnShop=:AllowProductWithStandardBarcodeEditSellPriceOnShop, "
                + "ProductWithStandardBarcodeSellPriceMaxPercent=:ProductWithStandardBarcodeSellPriceMaxPercent, AllowProductWithOwnBarcodeEditSellPriceOnShop=:AllowProductWithOwnBarcodeEditSellPriceOnShop, "
                + "ProductWithOwnBarcodeSellPriceMaxPercent=:ProductWithOwnBarcodeSellPriceMaxPercent, AllowProductWithWeightBarcodeEditSellPriceOnShop=:AllowProductWithWeightBarcodeEditSellPriceOnShop, "
                + "ProductWithWeightBarcodeSellPriceMaxPercent=:ProductWithWeightBarcodeSellPriceMaxPercent, AllowProductWithStandardBarcodeEditBuyPriceOnShop=:AllowProductWithStandardBarcodeEditBuyPriceOnShop, "
                + "ProductWithStandardBarcodeBuyPriceMaxPercent=:ProductWithStandardBarcodeBuyPriceMaxPercent, AllowProductWithOwnBarcodeEditBuyPriceOnShop=:AllowProductWithOwnBarcodeEditBuyPriceOnShop, "
                + "ProductWithOwnBarcodeBuyPriceMaxPercent=:ProductWithOwnBarcodeBuyPriceMaxPercent, AllowProductWithWeightBarcodeEditBuyPriceOnShop=:AllowProductWithWeightBarcodeEditBuyPriceOnShop, "
                + "ProductWithWeightBarcodeBuyPriceMaxPercent=:ProductWithWeightBarcodeBuyPriceMaxPercent, PricePolicyOnShopSellPrice=:PricePolicyOnShopSellPrice, "
                + "PricePolicyOnShopBuyPrice=:PricePolicyOnShopBuyPrice, PricePolicyOnShopBuyPriceMaxPercent=:PricePolicyOnShopBuyPriceMaxPercent, "
                + "PricePolicyOnShopBuyContract=:PricePolicyOnShopBuyContract, PricePolicyOnShopBuyContractMaxPercent=:PricePolicyOnShopBuyContractMaxPercent, "
                + "ProductsWithStandardBarcodeCentralImportMode=:ProductsWithStandardBarcodeCentralImportMode, ProductsWithOwnBarcodeCentralImportMode=:ProductsWithOwnBarcodeCentralImportMode, "
                + "ProductsWithWeightBarcodeCentralImportMode=:ProductsWithWeightBarcodeCentralImportMode, ProductsWithStandardBarcodeShopImportMode=:ProductsWithStandardBarcodeShopImportMode, "
                + "ProductsWithOwnBarcodeShopImportMode=:ProductsWithOwnBarcodeShopImportMode, ProductsWithWeightBarcodeShopImportMode=:ProductsWithWeightBarcodeShopImportMode,"
                + "AllowSupplierImportCentral=:AllowSupplierImportCentral,AllowReceiverImportCentral=:AllowReceiverImportCentral,"
                + "AllowProducerImportCentral=:AllowProducerImportCentral,AllowOrdinaryClientImportCentral=:AllowOrdinaryClientImportCentral,"
                + "AllowShopInChainImportCentral=:AllowShopInChainImportCentral,"
                + "AllowSupplierImportShop=:AllowSupplierImportShop,AllowReceiverImportShop=:AllowReceiverImportShop,"
                + "AllowProducerImportShop=:AllowProducerImportShop,AllowOrdinaryClientImportShop=:AllowOrdinaryClientImportShop,"
                + "CreateVatRateChangeDocument=:CreateVatRateChangeDocument,"
                + "VatRateChangeDate=:VatRateChangeDate,"
                + "AllowShopInChainImportShop=:AllowShopInChainImportShop";
    }

    /**
     * Completes updateQuery for NORMAL mode. Creation is left untouched and LastUpdate becomes the
     * database time, so only the caller-supplied fields and GroupId need binding.
     */
    private static String updateNowDateQuery() {
        return updateQuery()
                + ",LastUpdate=getdate() WHERE GroupId=:GroupId";
    }

    /**
     * Completes updateQuery for the synchronization modes. It always overwrites Creation from the
     * parameter, and it takes LastUpdate from the parameter only when isLastUpdate is true, which
     * is the REGENERATEDATABASE case.
     */
    private static String updateWithDateQuery(boolean isLastUpdate) {
        if (isLastUpdate) {
            return updateQuery()
                    + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE GroupId=:GroupId";
        } else {
            return updateQuery()
                    + ",Creation=:Creation,LastUpdate=getDate() WHERE GroupId=:GroupId";
        }
    }

    /**
     * Deletion only sets IsActive to 0, so the row and its GroupId remain. The group can later be
     * brought back by restoreQuery. It uses a positional ? parameter, so it is bound with
     * TSqlDbFactory, not the named factory.
     */
    private static String deleteQuery() {
        return "UPDATE ShopGroup "
                + "SET  IsActive=0,LastUpdate=getDate() WHERE GroupId=?";
    }

    /**
     * Reverses deleteQuery by setting IsActive back to 1. It also refreshes LastUpdate, so readers
     * that fetch since a timestamp pick up the change.
     */
    private static String restoreQuery() {
        return "UPDATE ShopGroup "
                + "SET  IsActive=1,LastUpdate=getDate() WHERE GroupId=?";
    }

    /**
     * Used by ShopGroupWrite both as an existence check and as the source of the stored
     * LastUpdate. A read that yields no row surfaces as an ESqlDbException, which the caller
     * treats as "not present".
     */
    private static String getIsShopGroup() {
        return "Select LastUpdate from ShopGroup WHERE GroupId=:GroupId";
    }

    /**
     * Looks in the Shop table, not ShopGroup, for any active shop that still points at the group.
     * Only whether a row comes back matters.
     */
    private static String isConntectedNonDeletedShopWithShopGroup()
    {
        return "SELECT 1 FROM Shop WHERE IsActive=1 AND GroupId = ? ";
    }

    /**
     * Refuses to deactivate a group while an active shop refers to it, then clears IsActive inside
     * its own transaction. It returns a struct with the id and IsDeleted true. The release flag is
     * honoured in the outer finally on every path, including the refusal.
     */
    public static UdrStruct ShopGroupDeleteById(UdrIdentifier ShopGroupId, ISqlDbResource fDbController, boolean releaseDbController) throws EDbNoneTransactionException, ESqlDbException {

        try {
            boolean existConnectedShop = false;
            try {
                // An empty row converter is enough because only the presence of a row matters. If
                // the read completes, a linked active shop exists. If it throws ESqlDbException,
                // the catch below takes that to mean no such shop.
                TSqlDbFactory.readStructWithRowConv(fDbController, isConntectedNonDeletedShopWithShopGroup(),
                                TSqlDbFactory.createOneIntIdParamList(ShopGroupId,JCentralDbControllerFactory.getUdrIdFactory()),
                                TSqlDbFactory.createEmptyUdrRowConverter(),"", false);
                existConnectedShop = true;
            } catch (ESqlDbException ex) {
                // brak aktywnego sklepu powiązanego z grupą
            }
            // This throw sits outside the inner try, so no transaction has been started yet and
            // nothing needs rolling back.
            if(existConnectedShop)
                throw new ESqlDbException("Nie można usunąć grupy sklepów gdyż jest powiązany z nim sklep");

            try {
                // The transaction starts only after the linked-shop check, so the check itself
                // runs outside it.
                locStartTransaction(fDbController);
                TSqlDbFactory.write(fDbController, deleteQuery(), TSqlDbFactory.createOneIntIdParamList(ShopGroupId,JCentralDbControllerFactory.getUdrIdFactory()), "", false);

                // The result is built before the commit. If locCommitTransaction throws, the catch
                // below rolls back and the result is discarded.
                TBasicUdrStruct result = new TBasicUdrStruct();
                result.addIdentifierValue("ShopGroupId", ShopGroupId);
                result.addBooleanValue("IsDeleted", true);

                locCommitTransaction(fDbController);
                return result;

            } catch (Throwable t) {
                // Catches Throwable, so even a failed commit (an IllegalStateException from
                // locCommitTransaction) or a transaction-start failure is rolled back and
                // rewrapped as ESqlDbException.
                locRollbackTransaction(fDbController);
                throw new ESqlDbException("Nie można usunąć grupy z powodu błędu", t);
            }
        } finally {
            // With false, the caller keeps ownership of the connection and must release it itself.
            if (releaseDbController) {
                fDbController.release();
            }
        }
    }

    /**
     * Sets IsActive back to 1 for the given GroupId in its own transaction, and returns the id
     * along with a boolean flag. No check is made that the row exists: an unknown id simply
     * updates nothing.
     */
    public static UdrStruct ShopGroupRestoreById(UdrIdentifier ShopGroupId, ISqlDbResource fDbController, boolean releaseDbController) throws EDbNoneTransactionException, ESqlDbException {

        try {
            locStartTransaction(fDbController);
            TSqlDbFactory.write(fDbController, restoreQuery(), TSqlDbFactory.createOneIntIdParamList(ShopGroupId,JCentralDbControllerFactory.getUdrIdFactory()), "", false);

            TBasicUdrStruct result = new TBasicUdrStruct();
            result.addIdentifierValue("ShopGroupId", ShopGroupId);
            result.addBooleanValue("IsDeleted", true);
            locCommitTransaction(fDbController);
            return result;
        } catch (ESqlDbException ex) {
            // Both handled exception types are rolled back and rewrapped the same way. Other
            // runtime exceptions, such as a failed commit, pass through without a rollback here.
            locRollbackTransaction(fDbController);
            throw new ESqlDbException("Błąd przy przywracaniu grupy sklepów", ex);
        } catch (EDbNoneTransactionException ex_ntx) {
            locRollbackTransaction(fDbController);
            throw new ESqlDbException("Błąd przy przywracaniu grupy sklepów", ex_ntx);
        } finally {
            if (releaseDbController) {
                fDbController.release();
            }
        }
    }
    
    
    /**
     * Builds the full group by combining the ShopGroup row, converted by
     * TShopGroupUdrVerticalConverter, with the two config values. The result carries ShopGroupId,
     * the table fields and the BUY_PRICE_CHANGE_NAME and SELL_PRICE_CHANGE_NAME entries.
     */
    public static UdrStruct ShopGroupReadById(IUdrIdFactory udrIdFactory, UdrIdentifier shopGroupId, ISqlDbResource connection, boolean releaseDbController) throws ESqlDbException {
        try {
            // The config values are read first, on the same connection, before the row query is
            // given the chance to release it.
            UdrStruct structFromConfig = new JShopGroupConfigParamControler(shopGroupId, udrIdFactory, connection).readUdrStructFromConfig();
            
            UdrStruct structFromDb = TSqlDbNamedFactory.readStructWithVertConv(connection, readQuery(), 
                                            TSqlDbNamedFactory.createOneIntIdParamList("GroupId", shopGroupId, udrIdFactory), 
                                            new TShopGroupUdrVerticalConverter(udrIdFactory), "blad ShopReadById",releaseDbController);
                    
            // UdrFactory.combineUdrStruct merges the row fields and the config fields into one
            // struct.
            return UdrFactory.combineUdrStruct(structFromDb, structFromConfig);
        } finally {
            if (releaseDbController) {
                connection.release();
            }
        }
    }

    /**
     * Looks a group up by its ExternalId. It then needs the numeric id from that row to read the
     * config values, so the two reads must happen in this order.
     */
    public static UdrStruct shopGroupReadByExternalId(IUdrIdFactory udrIdFactory, String shopGroupExternalId, ISqlDbResource connection, boolean releaseDbController) throws ESqlDbException {
        try {
            // Passes false so the connection stays open for the config read below. Releasing is
            // left to the finally block.
            UdrStruct structFromDb = TSqlDbNamedFactory.readStructWithVertConv(connection, readQueryByExternalId(),
                                TSqlDbNamedFactory.createOneStringParamList("dExternalId", shopGroupExternalId),
                                new TShopGroupUdrVerticalConverter(udrIdFactory), "blad ShopReadById", false);
            
            // A null row means no group has that ExternalId. In that case the config read is
            // skipped and null is returned to the caller.
            if (null != structFromDb) {
                UdrStruct structFromConfig = new JShopGroupConfigParamControler(structFromDb.getFieldIdentifierValue("ShopGroupId"), udrIdFactory, connection).readUdrStructFromConfig();
                structFromDb = UdrFactory.combineUdrStruct(structFromDb, structFromConfig);
            }
            return structFromDb; 
        } catch(UdrException ex) {
            throw new ESqlDbException("Błąd przy odczycie grupy sklepów", ex);
        } finally {
            if (releaseDbController) {
                connection.release();
            }
        }
        
    }

    /**
     * Returns an iterator over every group, converted by TShopGroupUdrVerticalConverter. The
     * connection is released in the finally block whatever happens, and the iterator read is also
     * told to release (true).
     */
    public static UdrClosableIterator ShopGroupReadListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource connection) throws ESqlDbException {

        try {
            ArrayList<ISqlDbStatementParam> params = new ArrayList<>();
            
            return TSqlDbFactory.readIteratorWithVertConv(connection, readAllQuery(), 
                                               params, 
                                               new TShopGroupUdrVerticalConverter(udrIdFactory), true);
        } finally {
            connection.release();
        }
    }
    
    /**
     * Returns the ShopGroupId of the first row of an unordered read of all groups, or null when
     * the table has no rows. Inactive groups count as well.
     */
    public static UdrIdentifier readFirstShopGroup(IUdrIdFactory udrIdFactory, ISqlDbResource connection, boolean releaseDbController) throws ESqlDbException, UdrException {
        try {
            ArrayList<ISqlDbStatementParam> params = new ArrayList<>();
            UdrClosableIterator resultIter = TSqlDbFactory.readIteratorWithVertConv(connection, readAllQuery(), 
                                               params, 
                                               new TShopGroupUdrVerticalConverter(udrIdFactory), releaseDbController);
            
            UdrIdentifier resultId = null;
            // Only one step of the iterator is taken. The iterator is not stepped further, and the
            // connection is dealt with by the release flag.
            if (resultIter.next()) { 
                resultId = resultIter.getCurrentValue().getFieldIdentifierValue("ShopGroupId");
            }
            return resultId;
        } finally {
            if (releaseDbController) {
               connection.release();
            }
        }
    }

    /**
     * Vertical converter: it gathers consecutive result rows that share a GroupId (see isNewRow)
     * into one struct of 59 fields. Only the first row of each group is read, so duplicate rows
     * for the same GroupId add nothing.
     */
    private static class TShopGroupUdrVerticalConverter implements UdrVerticalConverter {

        /**
         * The identifier factory used to turn the integer GroupId into a UdrIdentifier for field
         * 0.
         */
        private IUdrIdFactory locIdFactory = null;
        TShopGroupUdrVerticalConverter(IUdrIdFactory udrIdFactory) {
            locIdFactory = udrIdFactory;
        }

        /**
         * Defines the output layout and ignores the incoming SQL map. Each index here must match
         * the slot that convertRowList fills: index 0 is ShopGroupId, 1 is IsDeleted, and so on up
         * to 58, giving an array length of 59. Adding a field means updating this map, the array
         * size and convertRowList together.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColumnMap) {
            UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("ShopGroupId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            // IsDeleted and IsReadOnly have no column of their own. IsDeleted is derived from
            // IsActive, and IsReadOnly is always false.
            result.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN)); //nie z bazy
            result.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));// nie z bazy
            result.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            result.put("ExternalId", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
            result.put("Creation", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
            result.put("LastUpdate", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
            result.put("AllowSupplierAddOnShop",new TUdrColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowReceiverAddOnShop",new TUdrColumnMapItem(8, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowProducerAddOnShop",new TUdrColumnMapItem(9, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowOrdinaryClientAddOnShop",new TUdrColumnMapItem(10, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowShopInChainAddOnShop",new TUdrColumnMapItem(11, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowSupplierEditOnShop",new TUdrColumnMapItem(12, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowReceiverEditOnShop",new TUdrColumnMapItem(13, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowProducerEditOnShop",new TUdrColumnMapItem(14, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowOrdinaryClientEditOnShop",new TUdrColumnMapItem(15, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowShopInChainEditOnShop",new TUdrColumnMapItem(16, UdrStruct.FieldType.BOOLEAN));
            // The product-barcode and price-policy settings from here to index 45 are stored as
            // INTEGER or BIGDECIMAL and passed through unchanged, unlike the 0/1 boolean columns
            // around them.
            result.put("AllowProductWithStandardBarcodeAddOnShop",new TUdrColumnMapItem(17, UdrStruct.FieldType.INTEGER));
            result.put("AllowProductWithOwnBarcodeAddOnShop",new TUdrColumnMapItem(18, UdrStruct.FieldType.INTEGER));
            result.put("AllowProductWithWeightBarcodeAddOnShop",new TUdrColumnMapItem(19, UdrStruct.FieldType.INTEGER));
            result.put("AllowProductWithStandardBarcodeEditOnShop",new TUdrColumnMapItem(20, UdrStruct.FieldType.INTEGER));
            result.put("AllowProductWithOwnBarcodeEditOnShop",new TUdrColumnMapItem(21, UdrStruct.FieldType.INTEGER));
            result.put("AllowProductWithWeightBarcodeEditOnShop",new TUdrColumnMapItem(22, UdrStruct.FieldType.INTEGER));
            result.put("AllowProductWithStandardBarcodeEditSellPriceOnShop",new TUdrColumnMapItem(23, UdrStruct.FieldType.INTEGER));
            result.put("ProductWithStandardBarcodeSellPriceMaxPercent",new TUdrColumnMapItem(24, UdrStruct.FieldType.BIGDECIMAL));
            result.put("AllowProductWithOwnBarcodeEditSellPriceOnShop",new TUdrColumnMapItem(25, UdrStruct.FieldType.INTEGER));
            result.put("ProductWithOwnBarcodeSellPriceMaxPercent",new TUdrColumnMapItem(26, UdrStruct.FieldType.BIGDECIMAL));
            result.put("AllowProductWithWeightBarcodeEditSellPriceOnShop",new TUdrColumnMapItem(27, UdrStruct.FieldType.INTEGER));
            result.put("ProductWithWeightBarcodeSellPriceMaxPercent",new TUdrColumnMapItem(28, UdrStruct.FieldType.BIGDECIMAL));
            result.put("AllowProductWithStandardBarcodeEditBuyPriceOnShop",new TUdrColumnMapItem(29, UdrStruct.FieldType.INTEGER));
            result.put("ProductWithStandardBarcodeBuyPriceMaxPercent",new TUdrColumnMapItem(30, UdrStruct.FieldType.BIGDECIMAL));
            result.put("AllowProductWithOwnBarcodeEditBuyPriceOnShop",new TUdrColumnMapItem(31, UdrStruct.FieldType.INTEGER));
            result.put("ProductWithOwnBarcodeBuyPriceMaxPercent",new TUdrColumnMapItem(32, UdrStruct.FieldType.BIGDECIMAL));
            result.put("AllowProductWithWeightBarcodeEditBuyPriceOnShop",new TUdrColumnMapItem(33, UdrStruct.FieldType.INTEGER));
            result.put("ProductWithWeightBarcodeBuyPriceMaxPercent",new TUdrColumnMapItem(34, UdrStruct.FieldType.BIGDECIMAL));
            result.put("PricePolicyOnShopSellPrice",new TUdrColumnMapItem(35, UdrStruct.FieldType.INTEGER));
            result.put("PricePolicyOnShopBuyPrice",new TUdrColumnMapItem(36, UdrStruct.FieldType.INTEGER));
            result.put("PricePolicyOnShopBuyPriceMaxPercent",new TUdrColumnMapItem(37, UdrStruct.FieldType.BIGDECIMAL));
            result.put("PricePolicyOnShopBuyContract",new TUdrColumnMapItem(38, UdrStruct.FieldType.INTEGER));
            result.put("PricePolicyOnShopBuyContractMaxPercent",new TUdrColumnMapItem(39, UdrStruct.FieldType.BIGDECIMAL));
            result.put("ProductsWithStandardBarcodeCentralImportMode",new TUdrColumnMapItem(40, UdrStruct.FieldType.INTEGER));
            result.put("ProductsWithOwnBarcodeCentralImportMode",new TUdrColumnMapItem(41, UdrStruct.FieldType.INTEGER));
            result.put("ProductsWithWeightBarcodeCentralImportMode",new TUdrColumnMapItem(42, UdrStruct.FieldType.INTEGER));
            result.put("ProductsWithStandardBarcodeShopImportMode",new TUdrColumnMapItem(43, UdrStruct.FieldType.INTEGER));
            result.put("ProductsWithOwnBarcodeShopImportMode",new TUdrColumnMapItem(44, UdrStruct.FieldType.INTEGER));
            result.put("ProductsWithWeightBarcodeShopImportMode",new TUdrColumnMapItem(45, UdrStruct.FieldType.INTEGER));
            result.put("AllowSupplierImportCentral",new TUdrColumnMapItem(46, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowReceiverImportCentral",new TUdrColumnMapItem(47, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowProducerImportCentral",new TUdrColumnMapItem(48, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowOrdinaryClientImportCentral",new TUdrColumnMapItem(49, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowShopInChainImportCentral",new TUdrColumnMapItem(50, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowSupplierImportShop",new TUdrColumnMapItem(51, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowReceiverImportShop",new TUdrColumnMapItem(52, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowProducerImportShop",new TUdrColumnMapItem(53, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowOrdinaryClientImportShop",new TUdrColumnMapItem(54, UdrStruct.FieldType.BOOLEAN));
            result.put("AllowShopInChainImportShop",new TUdrColumnMapItem(55, UdrStruct.FieldType.BOOLEAN));
            result.put("IsCentralStore",new TUdrColumnMapItem(56, UdrStruct.FieldType.BOOLEAN));
            result.put("CreateVatRateChangeDocument",new TUdrColumnMapItem(57, UdrStruct.FieldType.BOOLEAN));
            result.put("VatRateChangeDate", new TUdrColumnMapItem(58, UdrStruct.FieldType.DATE));
            return result;
        }

        /**
         * Builds the 59-slot value array from rows.get(0), looking each source column up by name
         * in sqlColumnMap. Most columns are cast directly, so a column whose type differs from the
         * cast fails with ClassCastException.
         */
        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap sqlColumnMap, ArrayList<Object[]> rows) throws UdrException {
            Object[] result = new Object[59];

            // The raw key is normalised through UdrFactory.getKeyIdAsInt before being wrapped by
            // the factory held in locIdFactory.
            result[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rows.get(0)[sqlColumnMap.get("GroupId").getColumnNumber()]));
            // IsDeleted is the inverse of IsActive. For example, IsActive 1 gives false, while
            // IsActive 0 or 2 gives true. Unboxing requires a non-null IsActive.
            result[1] = (((Integer) rows.get(0)[sqlColumnMap.get("IsActive").getColumnNumber()])==1 ? false : true);
            result[2] = false;

            // A null Name becomes the empty string, so field 3 is never null.
            String shopGroupName = "";
            if(rows.get(0)[sqlColumnMap.get("Name").getColumnNumber()] != null) {
                shopGroupName = rows.get(0)[sqlColumnMap.get("Name").getColumnNumber()].toString();
            }
            result[3] = shopGroupName;
            
            // A null ExternalId likewise becomes the empty string.
            if(rows.get(0)[sqlColumnMap.get("ExternalId").getColumnNumber()] != null)
                result[4] = (String)rows.get(0)[sqlColumnMap.get("ExternalId").getColumnNumber()];
            else
                result[4] = "";
            
            // These lookups use the upper-case names CREATION and LASTUPDATE, while the other
            // lookups use mixed case. The SQL column map must resolve these spellings.
            result[5] = (Date) rows.get(0)[sqlColumnMap.get("CREATION").getColumnNumber()];
            result[6] = (Date) rows.get(0)[sqlColumnMap.get("LASTUPDATE").getColumnNumber()];

            // These 0/1 flags become true only for the value 1. Any other number reads as false,
            // and each column must be non-null for the unboxing to succeed.
            result[7] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowSupplierAddOnShop").getColumnNumber()])==1 ? true : false);
            result[8] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowReceiverAddOnShop").getColumnNumber()])==1 ? true : false);
            result[9] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowProducerAddOnShop").getColumnNumber()])==1 ? true : false);
            result[10] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowOrdinaryClientAddOnShop").getColumnNumber()])==1 ? true : false);
            result[11] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowShopInChainAddOnShop").getColumnNumber()])==1 ? true : false);
            result[12] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowSupplierEditOnShop").getColumnNumber()])==1 ? true : false);
            result[13] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowReceiverEditOnShop").getColumnNumber()])==1 ? true : false);
            result[14] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowProducerEditOnShop").getColumnNumber()])==1 ? true : false);
            result[15] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowOrdinaryClientEditOnShop").getColumnNumber()])==1 ? true : false);
            result[16] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowShopInChainEditOnShop").getColumnNumber()])==1 ? true : false);
            // Integer settings are copied as-is. A null column stays null in the struct.
            result[17] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithStandardBarcodeAddOnShop").getColumnNumber()];
            result[18] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithOwnBarcodeAddOnShop").getColumnNumber()];
            result[19] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithWeightBarcodeAddOnShop").getColumnNumber()];
            result[20] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithStandardBarcodeEditOnShop").getColumnNumber()];
            result[21] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithOwnBarcodeEditOnShop").getColumnNumber()];
            result[22] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithWeightBarcodeEditOnShop").getColumnNumber()];
            result[23] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithStandardBarcodeEditSellPriceOnShop").getColumnNumber()];
            // MaxPercent values are copied as BigDecimal without scaling or range checks.
            result[24] = (BigDecimal) rows.get(0)[sqlColumnMap.get("ProductWithStandardBarcodeSellPriceMaxPercent").getColumnNumber()];
            result[25] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithOwnBarcodeEditSellPriceOnShop").getColumnNumber()];
            result[26] = (BigDecimal) rows.get(0)[sqlColumnMap.get("ProductWithOwnBarcodeSellPriceMaxPercent").getColumnNumber()];
            result[27] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithWeightBarcodeEditSellPriceOnShop").getColumnNumber()];
            result[28] = (BigDecimal) rows.get(0)[sqlColumnMap.get("ProductWithWeightBarcodeSellPriceMaxPercent").getColumnNumber()];
            result[29] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithStandardBarcodeEditBuyPriceOnShop").getColumnNumber()];
            result[30] = (BigDecimal) rows.get(0)[sqlColumnMap.get("ProductWithStandardBarcodeBuyPriceMaxPercent").getColumnNumber()];
            result[31] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithOwnBarcodeEditBuyPriceOnShop").getColumnNumber()];
            result[32] = (BigDecimal) rows.get(0)[sqlColumnMap.get("ProductWithOwnBarcodeBuyPriceMaxPercent").getColumnNumber()];
            result[33] = (Integer) rows.get(0)[sqlColumnMap.get("AllowProductWithWeightBarcodeEditBuyPriceOnShop").getColumnNumber()];
            result[34] = (BigDecimal) rows.get(0)[sqlColumnMap.get("ProductWithWeightBarcodeBuyPriceMaxPercent").getColumnNumber()];
            result[35] = (Integer) rows.get(0)[sqlColumnMap.get("PricePolicyOnShopSellPrice").getColumnNumber()];
            result[36] = (Integer) rows.get(0)[sqlColumnMap.get("PricePolicyOnShopBuyPrice").getColumnNumber()];
            result[37] = (BigDecimal) rows.get(0)[sqlColumnMap.get("PricePolicyOnShopBuyPriceMaxPercent").getColumnNumber()];
            result[38] = (Integer) rows.get(0)[sqlColumnMap.get("PricePolicyOnShopBuyContract").getColumnNumber()];
            result[39] = (BigDecimal) rows.get(0)[sqlColumnMap.get("PricePolicyOnShopBuyContractMaxPercent").getColumnNumber()];
            result[40] = (Integer) rows.get(0)[sqlColumnMap.get("ProductsWithStandardBarcodeCentralImportMode").getColumnNumber()];
            result[41] = (Integer) rows.get(0)[sqlColumnMap.get("ProductsWithOwnBarcodeCentralImportMode").getColumnNumber()];
            result[42] = (Integer) rows.get(0)[sqlColumnMap.get("ProductsWithWeightBarcodeCentralImportMode").getColumnNumber()];
            result[43] = (Integer) rows.get(0)[sqlColumnMap.get("ProductsWithStandardBarcodeShopImportMode").getColumnNumber()];
            result[44] = (Integer) rows.get(0)[sqlColumnMap.get("ProductsWithOwnBarcodeShopImportMode").getColumnNumber()];
            result[45] = (Integer) rows.get(0)[sqlColumnMap.get("ProductsWithWeightBarcodeShopImportMode").getColumnNumber()];
            // The import flags follow the same rule: 1 gives true and anything else gives false.
            result[46] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowSupplierImportCentral").getColumnNumber()])==1 ? true : false);
            result[47] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowReceiverImportCentral").getColumnNumber()])==1 ? true : false);
            result[48] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowProducerImportCentral").getColumnNumber()])==1 ? true : false);
            result[49] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowOrdinaryClientImportCentral").getColumnNumber()])==1 ? true : false);
            result[50] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowShopInChainImportCentral").getColumnNumber()])==1 ? true : false);
            result[51] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowSupplierImportShop").getColumnNumber()])==1 ? true : false);
            result[52] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowReceiverImportShop").getColumnNumber()])==1 ? true : false);
            result[53] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowProducerImportShop").getColumnNumber()])==1 ? true : false);
            result[54] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowOrdinaryClientImportShop").getColumnNumber()])==1 ? true : false);
            result[55] = (((Integer) rows.get(0)[sqlColumnMap.get("AllowShopInChainImportShop").getColumnNumber()])==1 ? true : false);
            // IsCentralStore is parsed through TNumbersFactory from its string form, so any
            // numeric type works. Zero or null gives false, and any other value, for example 1 or
            // 5, gives true.
            if( rows.get(0)[sqlColumnMap.get("IsCentralStore").getColumnNumber()] != null ) {
                result[56] = TNumbersFactory.createNumber(rows.get(0)[sqlColumnMap.get("IsCentralStore").getColumnNumber()].toString()).asInt()==0 ? false : true;
            }
            else {
                result[56] = false;
            }

            // A missing CreateVatRateChangeDocument value defaults to true. This differs from the
            // other flags, where only a stored 1 yields true.
            Object o = rows.get(0)[sqlColumnMap.get("CreateVatRateChangeDocument").getColumnNumber()];
            if(o == null)
                result[57] = true;
            else 
                result[57] = ((Integer)o == 1 ? true : false);

            // VatRateChangeDate may be absent, and field 58 then holds null. addParams in turn
            // writes a typed NULL for it.
            if(rows.get(0)[sqlColumnMap.get("VatRateChangeDate").getColumnNumber()] != null) {
                result[58] = (Date) rows.get(0)[sqlColumnMap.get("VatRateChangeDate").getColumnNumber()];
            } 
            else{
                result[58] = null;
            }

            return result;
        }

        /**
         * Tells the reader to start a new struct when GroupId changes. For example, keys 4,4,7
         * give two groups, while unsorted keys 4,7,4 give three.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap sqlColumnMap, Object[] currentRow, Object[] previewsRow) {

            UdrRowConverter.UdrColumnMapItem columnMapItem;
            columnMapItem = sqlColumnMap.get("GroupId");
            if (UdrFactory.getKeyIdAsInt(currentRow[columnMapItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(previewsRow[columnMapItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }
    /**
     * Turns a shop-group struct into the named parameters shared by every insert and update.
     * Booleans become 1 or 0, and integer and BigDecimal values pass through. GroupId, Creation
     * and LastUpdate are not added here, because ShopGroupWrite adds whichever the chosen query
     * needs. A missing required field raises UdrException.
     */
    private static ArrayList<ISqlDbStatementNamedParam> addParams(UdrStruct shopGroup) throws UdrException {
        ArrayList<ISqlDbStatementNamedParam> resultParams = new ArrayList<>();
        try {

            // IsActive is stored as the inverse of IsDeleted: IsDeleted false gives 1, true gives
            // 0.
            int ActiveValue = 0;
            if (!shopGroup.getFieldBooleanValue("IsDeleted")) {
                ActiveValue = 1;
            }
            
            resultParams.add(TSqlDbNamedFactory.createParam("IsActive", ActiveValue));
            resultParams.add(TSqlDbNamedFactory.createParam("Name", shopGroup.getFieldStringValue("Name")));

            // Boolean fields are written as 1 or 0, because convertRowList reads them back by
            // comparing with 1.
            resultParams.add(TSqlDbNamedFactory.createParam("AllowSupplierAddOnShop",shopGroup.getFieldBooleanValue("AllowSupplierAddOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowReceiverAddOnShop",shopGroup.getFieldBooleanValue("AllowReceiverAddOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProducerAddOnShop",shopGroup.getFieldBooleanValue("AllowProducerAddOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowOrdinaryClientAddOnShop",shopGroup.getFieldBooleanValue("AllowOrdinaryClientAddOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowShopInChainAddOnShop",shopGroup.getFieldBooleanValue("AllowShopInChainAddOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowSupplierEditOnShop",shopGroup.getFieldBooleanValue("AllowSupplierEditOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowReceiverEditOnShop",shopGroup.getFieldBooleanValue("AllowReceiverEditOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProducerEditOnShop",shopGroup.getFieldBooleanValue("AllowProducerEditOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowOrdinaryClientEditOnShop",shopGroup.getFieldBooleanValue("AllowOrdinaryClientEditOnShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowShopInChainEditOnShop",shopGroup.getFieldBooleanValue("AllowShopInChainEditOnShop")?1:0));
            // The barcode and price-policy settings must be present as integers or BigDecimals.
            // They are not converted, so they must already hold the values the columns expect.
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithStandardBarcodeAddOnShop",shopGroup.getFieldIntegerValue("AllowProductWithStandardBarcodeAddOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithOwnBarcodeAddOnShop",shopGroup.getFieldIntegerValue("AllowProductWithOwnBarcodeAddOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithWeightBarcodeAddOnShop",shopGroup.getFieldIntegerValue("AllowProductWithWeightBarcodeAddOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithStandardBarcodeEditOnShop",shopGroup.getFieldIntegerValue("AllowProductWithStandardBarcodeEditOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithOwnBarcodeEditOnShop",shopGroup.getFieldIntegerValue("AllowProductWithOwnBarcodeEditOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithWeightBarcodeEditOnShop",shopGroup.getFieldIntegerValue("AllowProductWithWeightBarcodeEditOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithStandardBarcodeEditSellPriceOnShop",shopGroup.getFieldIntegerValue("AllowProductWithStandardBarcodeEditSellPriceOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductWithStandardBarcodeSellPriceMaxPercent",shopGroup.getFieldBigDecimalValue("ProductWithStandardBarcodeSellPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithOwnBarcodeEditSellPriceOnShop",shopGroup.getFieldIntegerValue("AllowProductWithOwnBarcodeEditSellPriceOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductWithOwnBarcodeSellPriceMaxPercent",shopGroup.getFieldBigDecimalValue("ProductWithOwnBarcodeSellPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithWeightBarcodeEditSellPriceOnShop",shopGroup.getFieldIntegerValue("AllowProductWithWeightBarcodeEditSellPriceOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductWithWeightBarcodeSellPriceMaxPercent",shopGroup.getFieldBigDecimalValue("ProductWithWeightBarcodeSellPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithStandardBarcodeEditBuyPriceOnShop",shopGroup.getFieldIntegerValue("AllowProductWithStandardBarcodeEditBuyPriceOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductWithStandardBarcodeBuyPriceMaxPercent",shopGroup.getFieldBigDecimalValue("ProductWithStandardBarcodeBuyPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithOwnBarcodeEditBuyPriceOnShop",shopGroup.getFieldIntegerValue("AllowProductWithOwnBarcodeEditBuyPriceOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductWithOwnBarcodeBuyPriceMaxPercent",shopGroup.getFieldBigDecimalValue("ProductWithOwnBarcodeBuyPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProductWithWeightBarcodeEditBuyPriceOnShop",shopGroup.getFieldIntegerValue("AllowProductWithWeightBarcodeEditBuyPriceOnShop")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductWithWeightBarcodeBuyPriceMaxPercent",shopGroup.getFieldBigDecimalValue("ProductWithWeightBarcodeBuyPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("PricePolicyOnShopSellPrice",shopGroup.getFieldIntegerValue("PricePolicyOnShopSellPrice")));
            resultParams.add(TSqlDbNamedFactory.createParam("PricePolicyOnShopBuyPrice",shopGroup.getFieldIntegerValue("PricePolicyOnShopBuyPrice")));
            resultParams.add(TSqlDbNamedFactory.createParam("PricePolicyOnShopBuyPriceMaxPercent",shopGroup.getFieldBigDecimalValue("PricePolicyOnShopBuyPriceMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("PricePolicyOnShopBuyContract",shopGroup.getFieldIntegerValue("PricePolicyOnShopBuyContract")));
            resultParams.add(TSqlDbNamedFactory.createParam("PricePolicyOnShopBuyContractMaxPercent",shopGroup.getFieldBigDecimalValue("PricePolicyOnShopBuyContractMaxPercent")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductsWithStandardBarcodeCentralImportMode",shopGroup.getFieldIntegerValue("ProductsWithStandardBarcodeCentralImportMode")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductsWithOwnBarcodeCentralImportMode",shopGroup.getFieldIntegerValue("ProductsWithOwnBarcodeCentralImportMode")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductsWithWeightBarcodeCentralImportMode",shopGroup.getFieldIntegerValue("ProductsWithWeightBarcodeCentralImportMode")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductsWithStandardBarcodeShopImportMode",shopGroup.getFieldIntegerValue("ProductsWithStandardBarcodeShopImportMode")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductsWithOwnBarcodeShopImportMode",shopGroup.getFieldIntegerValue("ProductsWithOwnBarcodeShopImportMode")));
            resultParams.add(TSqlDbNamedFactory.createParam("ProductsWithWeightBarcodeShopImportMode",shopGroup.getFieldIntegerValue("ProductsWithWeightBarcodeShopImportMode")));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowSupplierImportCentral",shopGroup.getFieldBooleanValue("AllowSupplierImportCentral")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowReceiverImportCentral",shopGroup.getFieldBooleanValue("AllowReceiverImportCentral")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProducerImportCentral",shopGroup.getFieldBooleanValue("AllowProducerImportCentral")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowOrdinaryClientImportCentral",shopGroup.getFieldBooleanValue("AllowOrdinaryClientImportCentral")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowShopInChainImportCentral",shopGroup.getFieldBooleanValue("AllowShopInChainImportCentral")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowSupplierImportShop",shopGroup.getFieldBooleanValue("AllowSupplierImportShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowReceiverImportShop",shopGroup.getFieldBooleanValue("AllowReceiverImportShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowProducerImportShop",shopGroup.getFieldBooleanValue("AllowProducerImportShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowOrdinaryClientImportShop",shopGroup.getFieldBooleanValue("AllowOrdinaryClientImportShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("AllowShopInChainImportShop",shopGroup.getFieldBooleanValue("AllowShopInChainImportShop")?1:0));
            resultParams.add(TSqlDbNamedFactory.createParam("CreateVatRateChangeDocument",shopGroup.getFieldBooleanValue("CreateVatRateChangeDocument")?1:0));
            // A null date is bound as a typed TIMESTAMP null rather than through createParam,
            // which would have no value to derive a type from.
            if(shopGroup.getFieldDateValue("VatRateChangeDate") != null)
                resultParams.add(TSqlDbNamedFactory.createParam("VatRateChangeDate",shopGroup.getFieldDateValue("VatRateChangeDate")));
            else
                resultParams.add(TSqlDbNamedFactory.createNullParam("VatRateChangeDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

            //ExternalId (identyfikator zewnetrzny)
            if (shopGroup.hasField("ExternalId")) {
                // Groups whose struct has no ExternalId field are stored with an empty string,
                // which matches how convertRowList reads a null ExternalId back.
                resultParams.add(TSqlDbNamedFactory.createParam("ExternalId", shopGroup.getFieldStringValue("ExternalId")));
            } else {
                resultParams.add(TSqlDbNamedFactory.createParam("ExternalId", ""));
            }

            // IsCentralStore is optional in the struct. It is written as 1 only when the field
            // exists and is true, otherwise 0.
            if (shopGroup.hasField("IsCentralStore") && shopGroup.getFieldBooleanValue("IsCentralStore") ) {
                resultParams.add(TSqlDbNamedFactory.createParam("IsCentralStore", 1));
            } else {
                resultParams.add(TSqlDbNamedFactory.createParam("IsCentralStore", 0));
            }

            return resultParams;
        } catch (UdrException ex) {
            throw ex;
        }

    }



    /**
     * Inserts or updates one group and its config values in a single transaction, and returns the
     * struct, with ShopGroupId filled in after an insert. A null ShopGroupId means insert.
     * Otherwise the WriteMode chooses among an explicit-id insert, a check-then-insert-or-update,
     * and a plain update. REGENERATEDATABASE skips the write when the stored LastUpdate is later
     * than the incoming one.
     */
    public static UdrStruct ShopGroupWrite(UdrStruct shopGroup, ISqlDbResource fDbController, String locale, TDbLib.WriteMode mode, boolean usePexIdentity, boolean releaseDbController) throws EDbControllerException, EDbNoneTransactionException {


        // The transaction opens before the try, so if starting it fails, no rollback is attempted.
        // In that case the release flag is not honoured either.
        locStartTransaction(fDbController);
        ArrayList<ISqlDbStatementNamedParam> parameters = new ArrayList<>();
        try {


            UdrIdentifier ShopGroupId = shopGroup.getFieldIdentifierValue("ShopGroupId");
            
            int id = -1;
            // The base parameters are built once here, and each branch below appends only the
            // Creation, LastUpdate or GroupId values its query refers to.
            parameters = addParams(shopGroup);
            // This path handles a new group: the value returned by write is taken as the generated
            // GroupId. In a mode not listed in either condition, id keeps its initial -1.
            if (ShopGroupId.isNull()) {//Jesli wartosc jest NULL to mamy tu do czynienia z insertem
                // The three synchronization-style modes keep the caller's Creation date.
                // LastUpdate is still stamped by the database in insertWithDateQuery.
                if(mode==TDbLib.WriteMode.SYNCHRONIZATION || mode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode==TDbLib.WriteMode.REGENERATEDATABASE){

                    parameters.add(TSqlDbNamedFactory.createParam("Creation", shopGroup.getFieldDateValue("Creation")));
                    id = TSqlDbNamedFactory.write(fDbController, insertWithDateQuery(), parameters, locale, false);
                }
                // NORMAL mode lets the database stamp both dates, so no date parameter is added.
                if(mode==TDbLib.WriteMode.NORMAL){
                    id = TSqlDbNamedFactory.write(fDbController, insertNowDateQuery(), parameters, locale, false);
                }
                // The new id is merged into the returned struct and into ShopGroupId, so the
                // config write below can key the settings by it.
                TBasicUdrStruct newId = new TBasicUdrStruct();
                newId.addIdentifierValue("ShopGroupId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(id));
                shopGroup = UdrFactory.combineUdrStruct(shopGroup, newId);
                ShopGroupId = newId.getFieldIdentifierValue("ShopGroupId");
        }
        else {
                // SYNCHRONIZATION inserts with the incoming GroupId without checking whether it
                // already exists. If the row exists, the insert's own failure is rolled back by
                // the catch blocks.
                if(mode==TDbLib.WriteMode.SYNCHRONIZATION){
                   parameters.add(TSqlDbNamedFactory.createParam("Creation", shopGroup.getFieldDateValue("Creation")));
                   parameters.add(TSqlDbNamedFactory.createParam("GroupId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(shopGroup.getFieldIdentifierValue("ShopGroupId"))));
                   String usePexIdentityQueryPart = "";
                   // With usePexIdentity, SQL Server's SET IDENTITY_INSERT is prefixed to the same
                   // batch, so that the explicit GroupId can be written into the identity column.
                   if(usePexIdentity) {
                       usePexIdentityQueryPart = " SET IDENTITY_INSERT Shopgroup ON; ";
                   }
                   TSqlDbNamedFactory.write(fDbController, usePexIdentityQueryPart+insertWithIdAndDateQuery(false), parameters, "", false);

                }
                // These modes first check whether the row exists, then update it or insert it with
                // its given id.
                if(mode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode==TDbLib.WriteMode.REGENERATEDATABASE){
                    boolean isRecord = false;
                    try {
                        // A returned row means the group exists. A thrown ESqlDbException is read
                        // as "absent" and leads to an insert.
                        UdrStruct lastUpdate = TSqlDbNamedFactory.readStructWithRowConv(fDbController,
                                getIsShopGroup(),
                                TSqlDbNamedFactory.createOneIntIdParamList("GroupId", shopGroup.getFieldIdentifierValue("ShopGroupId"),JCentralDbControllerFactory.getUdrIdFactory()),
                                new TLastUpdateConverter(),"", false);
                        isRecord = true;
                        // For example, if the stored LastUpdate is 10:05 and the incoming one is
                        // 10:00, the stored row is newer. The transaction is rolled back and the
                        // input is returned unchanged, and neither the row nor the config is
                        // written. If the two times are equal, the write goes ahead.
                        if (mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            //rekord w bazie jest nowszy - nic nie zapisujemy
                            if (lastUpdate.getFieldDateValue("LastUpdate").after(shopGroup.getFieldDateValue("LastUpdate"))) {
                                locRollbackTransaction(fDbController);
                                return shopGroup;
                            }
                        }

                    } catch (ESqlDbException ex) {
                        // Any failure of the check, not only a missing row, leads to the insert
                        // path.
                        isRecord = false;
                    }

                    // Creation is needed by both insertWithIdAndDateQuery and updateWithDateQuery,
                    // so it is bound before the branch.
                    parameters.add(TSqlDbNamedFactory.createParam("Creation", shopGroup.getFieldDateValue("Creation")));
                    boolean regeneratedatabase = false;
                    // REGENERATEDATABASE also binds a LastUpdate parameter, which both the insert
                    // and the update read for the LastUpdate column.
                    if(mode==TDbLib.WriteMode.REGENERATEDATABASE){
                        parameters.add(TSqlDbNamedFactory.createParam("LastUpdate", shopGroup.getFieldDateValue("LastUpdate")));
                        parameters.add(TSqlDbNamedFactory.createParam("GroupId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(shopGroup.getFieldIdentifierValue("ShopGroupId"))));
                        regeneratedatabase=true;
                    }
                    else
                        parameters.add(TSqlDbNamedFactory.createParam("GroupId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(shopGroup.getFieldIdentifierValue("ShopGroupId"))));
                    
                    // Inserting a GroupId that was already known still takes the id returned by
                    // write and merges it back into shopGroup. ShopGroupId keeps the incoming
                    // identifier, and that is what the config write uses.
                    if( ! isRecord) {
                        String usePexIdentityQueryPart = "";
                        if(usePexIdentity) {
                            usePexIdentityQueryPart = " SET IDENTITY_INSERT Shopgroup ON; ";
                        }
                        // The regeneratedatabase flag selects the insert variant that expects the
                        // LastUpdate parameter added above.
                        id = TSqlDbNamedFactory.write(fDbController, usePexIdentityQueryPart+insertWithIdAndDateQuery(regeneratedatabase), parameters, "", false);
                        
                        TBasicUdrStruct newId = new TBasicUdrStruct();
                        newId.addIdentifierValue("ShopGroupId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(id));
                        shopGroup = UdrFactory.combineUdrStruct(shopGroup, newId);
                    }
                    else
                        TSqlDbNamedFactory.write(fDbController, updateWithDateQuery(regeneratedatabase), parameters, "", false);
                }

                // NORMAL updates the existing row, and LastUpdate is stamped by the database.
                if(mode==TDbLib.WriteMode.NORMAL){
                   parameters.add(TSqlDbNamedFactory.createParam("GroupId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(shopGroup.getFieldIdentifierValue("ShopGroupId"))));
                   TSqlDbNamedFactory.write(fDbController, updateNowDateQuery(), parameters, "", false);
                }
            }

           //zapisywanie konfiguracji grupy
            if (ShopGroupId != null && !ShopGroupId.isNull()) {
                // The config settings are written in the same transaction as the row. A struct
                // missing either price-change field raises UdrException, which rolls the whole
                // write back.
                new JShopGroupConfigParamControler(ShopGroupId, JCentralDbControllerFactory.getUdrIdFactory(), fDbController).writeUdrStructToConfig(shopGroup);
            }

            // A commit failure surfaces as IllegalStateException from locCommitTransaction. That
            // exception is not caught by the handlers below, so no rollback is attempted for it
            // here.
            locCommitTransaction(fDbController);
            return shopGroup;
        } catch (UdrException ex) {
            // Both handled exception types are rolled back and rewrapped as
            // EDbControllerException, with the original message appended.
            locRollbackTransaction(fDbController);
            throw new EDbControllerException("Błąd w funkcji TDbLibShopGroup.ShopGroupWrite " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(fDbController);
            throw new EDbControllerException("Błąd w funkcji TDbLibShopGroup.ShopGroupWrite " + ex.getMessage(), ex);
        } finally {
            if(releaseDbController) {
                fDbController.release();
            }
        }
    }

    /**
     * Row converter for getIsShopGroup: it exposes the single LastUpdate column as a DATE field.
     * ShopGroupWrite uses that field for its REGENERATEDATABASE newer-record comparison.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap sqlColumnMap, Object[] rows) throws UdrException {
            Object[] result = new Object[1];
            result[0] = (Date)rows[sqlColumnMap.get("LastUpdate").getColumnNumber()];
            return result;
        }
    }

    /**
     * Returns an iterator over the groups changed at or after the given time, oldest change first,
     * optionally only active ones. The connection is always released in finally. SQL failures are
     * rewrapped as EDbControllerException.
     */
    public static UdrClosableIterator ShopGroupReadListForBufferSinceLastUpdate(IUdrIdFactory idFact, ISqlDbResource fDbController, boolean onlyactive, IDateTime bufferLastGetRecordsTime) throws EDbControllerException {
        try {
            return TSqlDbFactory.readIteratorWithVertConv(fDbController, getSelectForReadingShopGroupSinceLastUpdate(onlyactive),
                    getSelectSinceLastUpdateParam(bufferLastGetRecordsTime), new TShopGroupUdrVerticalConverter(idFact),true);
        } catch (ESqlDbException e) {
             throw new EDbControllerException(e.getMessage(), e);
        } finally {
            fDbController.release();
        }
    }

    /**
     * The >= comparison includes rows stamped exactly at the given time, so a row can be returned
     * again on the next call. ORDER BY LASTUPDATE means rows come back oldest change first.
     */
    private static String getSelectForReadingShopGroupSinceLastUpdate(boolean onlyactive) {
        String query = selectQuery()
                    + " WHERE ShopGroup.LASTUPDATE>=?";
        if(onlyactive)
            query += " AND ShopGroup.IsActive=1";
        query +=" ORDER BY ShopGroup.LASTUPDATE";


        return query;
    }

    /**
     * Builds the single positional parameter for the ? in the since-last-update query, using index
     * 1.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime bufferLastGetRecordsTime) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<>();
        int ind = 1;

        params.add(TSqlDbFactory.createParam(ind++, bufferLastGetRecordsTime));

        return params;

    }
    /**
     * Counts rows at or after the given time, regardless of IsActive. The count is aliased Ile,
     * the name ShopGroupCountSinceLastUpdate reads.
     */
    private static String getCountSelectSindLastUpdate(){
        String query = "Select Count(*) as Ile From ShopGroup Where LastUpdate>=?";
        return query;
    }
    /**
     * Returns how many groups changed at or after lastUpdate. The column Ile is mapped to the
     * field Count by an integer row converter. Both failure types are reported with the resource
     * description in the message, without the cause attached. The resource is always released.
     */
    static int ShopGroupCountSinceLastUpdate(ISqlDbResource jDbControlerFactory, IDateTime lastUpdate) throws EDbControllerException
    {
        String description = jDbControlerFactory.getDbControllerDescription();

        try {
            UdrStruct sStruct = TSqlDbFactory.readStructWithRowConv(jDbControlerFactory, getCountSelectSindLastUpdate(), TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),"",true);
            return sStruct.getFieldIntegerValue("Count");
        } catch (UdrException uex){
            throw new EDbControllerException("["+TDbLibShopGroup.class.getSimpleName()+":ShopGroupCountSinceLastUpdate]"+ description +"Wystąpił błąd przy odczycie grup sklepów bazie");
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("["+TDbLibShopGroup.class.getSimpleName()+":ShopGroupCountSinceLastUpdate]"+ description +"Wystąpił błąd przy odczycie grup sklepów bazie");
        } finally {
          jDbControlerFactory.release();
        }
    }
    /**
     * Only active groups are found by this lookup. A deactivated group with the same ExternalId
     * reads as not found.
     */
    private static String selectExternalShopGroup() {
        return "Select GroupId,ExternalId FROM ShopGroup WHERE ExternalId=? and IsActive=1";
    }
    /**
     * Data-exchange insert keyed by ExternalId. With extFields true it also lists CustomerAge,
     * QuantityRequired and WeightRequired and their named parameters. Both dates are stamped with
     * getdate().
     */
    private static String insertWithExtIdQuery(boolean extFields) {
        String insert = "INSERT INTO ShopGroup(IsActive,Name";
        if (extFields) insert += ",CustomerAge,QuantityRequired,WeightRequired";
        insert += ",ExternalId,Creation,LastUpdate";
        insert += ") VALUES(:IsActive,:Name";
        if (extFields) insert += ",:CustomerAge,:QuantityRequired,:WeightRequired";
        insert += ",:ExternalId,getdate(),getdate()" + ")";
        return insert;
    }

    /**
     * The update matches rows by ExternalId whether active or not, so a group that exists but is
     * inactive is seen as a record by the existence check and is reactivated by this update.
     */
    private static String updateByExtIdQuery(boolean extFields) {
        String update = "UPDATE ShopGroup SET IsActive=:IsActive,Name=:Name,LastUpdate=getdate()";
        // The extended assignments are added only when extFields is true.
        // dataExchangeShopGroupWrite always passes false, so only IsActive, Name and LastUpdate
        // change there.
        if (extFields) update += ",CustomerAge=:CustomerAge,QuantityRequired=:WuantityRequied,WeightRequired=:WeightRequied";
        update += " WHERE ExternalId=:ExternalId";
        return update;
    }

    /**
     * Existence check by ExternalId alone, so both active and inactive rows count as a match.
     */
    private static String getIsExtShopGroup() {
        return "Select 1 from ShopGroup WHERE ExternalId=:ExternalId";
    }

    /**
     * This update has no WHERE clause: every ShopGroup row is deactivated and restamped, whatever
     * its ExternalId.
     */
    private static String deleteAllWithExtIdQuery() {
        return "UPDATE ShopGroup SET IsActive=0,"
                + "LastUpdate=getDate()  ";
    }

    /**
     * Deactivates every row with the given ExternalId, using a positional parameter. If several
     * rows share the ExternalId, all of them are changed.
     */
    private static String deleteExtQuery() {
        return "UPDATE ShopGroup SET "
                + "IsActive=0,"
                + "LastUpdate=getDate()  "
                + "WHERE ExternalId=?";
    }

    /**
     * Creates or updates a group identified only by ShopGroupExtId, setting its Name and marking
     * it active. A null or empty ExternalId returns at once and writes nothing. No transaction is
     * opened here. A missing required field raises UdrException, which is rewrapped as
     * EDataExchangeException.
     */
    static void dataExchangeShopGroupWrite(UdrStruct ShopGroup, ISqlDbResource fDbController, String locale, boolean releaseDbControler) throws EDataExchangeException {
        ArrayList<ISqlDbStatementNamedParam> parameters = new ArrayList<>();
          boolean isRecord;
        try {
            String ShopGroupExtId = ShopGroup.getFieldStringValue("ShopGroupExtId");
            
            if (ShopGroupExtId == null || ShopGroupExtId.equals("")) {
                return;
            }
            isRecord = false;
            // Any ESqlDbException from the existence read, including a read that yields no row, is
            // taken as "no such group" and leads to an insert.
            try {
                ArrayList<ISqlDbStatementNamedParam> resultParams = new ArrayList<>();
                resultParams.add(TSqlDbNamedFactory.createParam("ExternalId", ShopGroupExtId));
                TSqlDbNamedFactory.readStructWithRowConv(fDbController, getIsExtShopGroup(), resultParams, TSqlDbFactory.createEmptyUdrRowConverter(),"", false);
                isRecord = true;
            } catch (ESqlDbException ex){
                isRecord = false;
            }

            // IsActive is always 1, so an update through this path also reactivates a group.
            parameters.add(TSqlDbNamedFactory.createParam("IsActive", 1));
            parameters.add(TSqlDbNamedFactory.createParam("Name", ShopGroup.getFieldStringValue("Name")));
            parameters.add(TSqlDbNamedFactory.createParam("ExternalId", ShopGroupExtId));
            
            // With false, neither the insert nor the update touches the extended columns, so the
            // three parameters they would need are never added.
            boolean extendedFields = false;//tu nie ma pol rozszerzonych
            
            // Insert and update errors are reported with different wording, so the message shows
            // which branch failed.
            if (! isRecord){
                try {
                    TSqlDbNamedFactory.write(fDbController, insertWithExtIdQuery(extendedFields), parameters, "", releaseDbControler);
                } catch (ESqlDbException ex) {
                    throw new EDataExchangeException("Błąd w funkcji TDbLibShopGroup.dataExchangeShopGroupWrite"
                            + " - dodanie nowej grupy sklepów " + ex.getMessage(), ex);
                }
            }
            else {
                try {
                    TSqlDbNamedFactory.write(fDbController, updateByExtIdQuery(extendedFields), parameters, "", releaseDbControler);
                } catch (ESqlDbException ex) {
                    throw new EDataExchangeException("Błąd w funkcji TDbLibShopGroup.dataExchangeShopGroupWrite "
                            + " - modyfikacja istniejącej grupy sklepów " + ex.getMessage(), ex);
                }
            }
            
        } catch (UdrException uex) {
            throw new EDataExchangeException("Błąd w funkcji TDbLibShopGroup.dataExchangeShopGroupWrite"
                    + " - brak wymaganego pola " + uex.getMessage(), uex);
        } finally {
            if (releaseDbControler) {
                fDbController.release();
            }
        }
    }

    /**
     * Deactivates the group or groups with the given ExternalId. Rows that are already inactive
     * are still restamped, and an unknown ExternalId changes nothing without an error.
     */
    static void dataExchangeShopGroupDeleteById(String fGopupExternalId, ISqlDbResource fDbController, boolean releaseDbControler) throws EDataExchangeException {
        ArrayList<ISqlDbStatementParam> parameters = new ArrayList<>();
        int ind = 1;
        parameters.add(TSqlDbFactory.createParam(ind++, fGopupExternalId));
        try {
            TSqlDbFactory.write(fDbController, deleteExtQuery(), parameters, "", releaseDbControler);
        } catch (ESqlDbException ex) {
            throw new EDataExchangeException("DataExchange - usuwanie grupy sklepów o extid " + fGopupExternalId + "  " + ex.getMessage(), ex);
        } finally {
            if (releaseDbControler) {
                fDbController.release();
            }
        }
    }

    /**
     * Deactivates every shop group in the table in one statement, with an empty parameter list.
     */
    static void dataExchangeShopGroupDeleteAll(ISqlDbResource fDbController, boolean releaseDbControler) throws EDataExchangeException {
        try {
            TSqlDbFactory.write(fDbController, deleteAllWithExtIdQuery(), TSqlDbFactory.createEmptyParamList(), "", releaseDbControler);
        } catch (ESqlDbException ex) {
            throw new EDataExchangeException("DataExchange - usuwanie wszystkich grup sklepów " + ex.getMessage(), ex);
        } finally {
            if (releaseDbControler) {
                fDbController.release();
            }
        }
    }

    /**
     * Returns the GroupId and ExternalId of the active group with the given ExternalId, converted
     * by TAPIShopGroupConverter. Errors from the read propagate unwrapped.
     */
    static UdrStruct dataExchangeShopGroupReadExternal(String ShopGroupExternalId, ISqlDbResource fDbController,boolean releaseDbControler) throws ESqlDbException {
        try {
            ArrayList<ISqlDbStatementParam> resultParams = new ArrayList<>();
            int i = 1;
            resultParams.add(TSqlDbFactory.createParam(i++, ShopGroupExternalId));
            UdrStruct res = TSqlDbFactory.readStructWithRowConv(fDbController, selectExternalShopGroup(), resultParams, new TAPIShopGroupConverter(), "blad funkcji ShopGroupReadExternal",releaseDbControler);
            return res;
        } finally {
            if (releaseDbControler) {
                fDbController.release();
            }
        }

    }


    /**
     * Turns both ways that startTransaction can fail into EDbNoneTransactionException. Callers can
     * then declare a single checked type, which ShopGroupWrite and ShopGroupDeleteById do.
     */
    private static void locStartTransaction(ISqlDbResource fSqlDbResource) throws EDbNoneTransactionException {
        try {
            fSqlDbResource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commit failures are rethrown as an unchecked exception, so a caller does not return success
     * when the commit failed. Rollback failures are only printed.
     */
    private static void locCommitTransaction(ISqlDbResource fSqlDbResource) {
        try {
            fSqlDbResource.commitTransaction();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Rollback errors are swallowed after printing, so the exception that caused the rollback is
     * the one the caller sees.
     */
    private static void locRollbackTransaction(ISqlDbResource fSqlDbResource) {
        try {
            fSqlDbResource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Maps the two-column result of selectExternalShopGroup into a struct: GroupId becomes the
     * identifier ShopGroupId (index 0) and ExternalId stays a string (index 1).
     */
    private static class TAPIShopGroupConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColumnMap) {
            UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();

            int ind = 0;
            result.put("ShopGroupId", new TUdrColumnMapItem(ind++, UdrStruct.FieldType.IDENTIFIER));
            result.put("ExternalId", new TUdrColumnMapItem(ind++, UdrStruct.FieldType.STRING));

            return result;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap sqlColumnMap, Object[] rows) throws UdrException {
            Object[] result = new Object[2];
            // The id is built with the global factory from JCentralDbControllerFactory, not one
            // passed in by the caller as the other readers do.
            result[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rows[sqlColumnMap.get("GroupId").getColumnNumber()]));
            result[1] = (String) rows[sqlColumnMap.get("ExternalId").getColumnNumber()];
            return result;

        }
    }
    /**
     * Reads and writes the two price-change settings for one group through
     * DbFactory.HelperDbConfig. That helper is given the table name ShopGroupConfig and the key
     * column GroupId.
     */
    private static class JShopGroupConfigParamControler {
        private DbFactory.HelperDbConfig helperDbConfig;

        private JShopGroupConfigParamControler(UdrIdentifier ShopGroupId, IUdrIdFactory udrIdFactory, ISqlDbResource connection) {
            // The helper is bound to one group id and connection at construction, so a new
            // instance is created for each read or write.
            this.helperDbConfig = new DbFactory.HelperDbConfig(ShopGroupId, udrIdFactory, connection, "ShopGroupConfig", "GroupId");
        }

        /**
         * Returns a struct holding the two settings as integers. A value that cannot be read falls
         * back to "0", so a read failure yields 0 for that entry. A stored value that is not a
         * number, for example "x", leaves that entry out of the struct altogether.
         */
        private UdrStruct readUdrStructFromConfig() {
            String productImportToShopBuyPriceChangeToString = "0";
            try {
                productImportToShopBuyPriceChangeToString = helperDbConfig.readParamAsString(PRODUCT_IMPORT_TO_SHOP, BUY_PRICE_CHANGE);
            } catch (ESqlDbException ex) {
                ex.printStackTrace();
            } catch (UdrException ex) {
                ex.printStackTrace();
            }

            String productImportToShopSellPriceChangeToString = "0";
            try {
                productImportToShopSellPriceChangeToString = helperDbConfig.readParamAsString(PRODUCT_IMPORT_TO_SHOP, SELL_PRICE_CHANGE);
            } catch (ESqlDbException ex) {
                ex.printStackTrace();
            } catch (UdrException ex) {
                ex.printStackTrace();
            }

            // Each entry is parsed separately, so one bad value does not prevent the other from
            // being added.
            TBasicUdrStruct controllCashPricesStruct = new TBasicUdrStruct();
            try {
                controllCashPricesStruct.addIntegerValue(BUY_PRICE_CHANGE_NAME, Integer.parseInt(productImportToShopBuyPriceChangeToString));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            try {
                controllCashPricesStruct.addIntegerValue(SELL_PRICE_CHANGE_NAME, Integer.parseInt(productImportToShopSellPriceChangeToString));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            return controllCashPricesStruct;
        }

        /**
         * Writes each setting back as its decimal string form: a field value of 3 is stored as
         * "3". Both fields must be present as integers, or a UdrException is raised before the
         * remaining write. The sell setting is written before the buy setting.
         */
        private void writeUdrStructToConfig(UdrStruct configStruct) throws ESqlDbException, UdrException, EDbNoneTransactionException {
            helperDbConfig.writeParamAsString(PRODUCT_IMPORT_TO_SHOP, SELL_PRICE_CHANGE, ""+configStruct.getFieldIntegerValue(SELL_PRICE_CHANGE_NAME));
            helperDbConfig.writeParamAsString(PRODUCT_IMPORT_TO_SHOP, BUY_PRICE_CHANGE, ""+configStruct.getFieldIntegerValue(BUY_PRICE_CHANGE_NAME));
        }
    }
}
