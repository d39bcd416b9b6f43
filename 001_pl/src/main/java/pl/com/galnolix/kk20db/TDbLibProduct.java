/*
 * Reads and writes product rows, along with the Barcode, ProductCategoryValue and package links
 * that depend on them, using SQL text built by small private string methods and run through
 * TSqlDbNamedFactory with named parameters. Reads that return several joined rows per product are
 * folded back into one record per ProductId by the vertical converter classes at the end, which
 * start a new record whenever ProductId changes between consecutive rows, so those queries order
 * by ProductId. Writes replace a product's barcodes and category links by deleting and reinserting
 * them inside one transaction, opened by locStartTransaction and ended by locCommitTransaction or
 * locRollbackTransaction. Many methods take a release flag, and nested calls pass false so the
 * outer method keeps the connection and its transaction until it finishes.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrFactory;
import java.sql.Date;
import pl.com.galnolix.kk20db.TDbLib.WriteMode;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrTable;
import java.sql.SQLException;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import java.math.BigDecimal;
import java.util.List;
import pl.com.galnolix.kk20db.updates.KK20DatabaseDefinition;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import java.util.Map;
import pl.com.galnolix.pos72db.TProductRecForMap;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import java.util.HashMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrVerticalConverterExt;
import pl.com.galnolix.utilities.numbers.INumber;
import java.util.Iterator;

/**
 * Biblioteka do Obslugi Produktow.
 *
 */
public class TDbLibProduct {

    //####################################################################################################
    //Produkty
    private static String selectProductIdQuery() {
        // Id-only base query shared by the two variants below, which append their own WHERE
        // clause, so it must end without a WHERE or ORDER BY.
        String selectQuery;
        selectQuery = "Select ProductId FROM Product";
        return selectQuery;
    }
    /**
     * The :LASTUPDATE placeholder is bound by getSelectSinceLastUpdateParam, which names its
     * parameter exactly LASTUPDATE. The >= comparison includes products stamped at the given
     * instant itself.
     */
    private static String selectProductIdQuerySinceLastUpdate() {
        return selectProductIdQuery() + " WHERE LASTUPDATE>=:LASTUPDATE";
    }
    /**
     * Bound under the name producerId by both productReadIdListForProducerId overloads and by
     * productReadIdListForProducerIdWithUdrIdentifiers.
     */
    private static String selectProductIdQueryForProducerId() {
        return selectProductIdQuery() + " WHERE producerId=:producerId";
    }
    /**
     * Skladnia Zapytan do Bazy
     *
     */
    private static String selectQuery() {
        String selectQuery;
        // Builds the full product view from nested derived tables: zap1 left-joins Product with
        // its category-value links, zap2 adds CategoryId and the value name, and zap3 adds barcode
        // columns, after which VAT and tariff rows are joined. A product therefore yields
        // categories × barcodes × tariff rows, each factor at least 1; with 2 category values, 3
        // barcodes and one tariff row that is 6 rows. TProductVerticalConverter collapses them
        // into one record and deduplicates them with hash maps. Callers append WHERE and ORDER BY
        // on zap3 columns, which carry every Product column.
        selectQuery = "select "
                + "  VatRate.IsActive as VatRateIsActive "
                + ",VatRate.Value as Value"
                + ",Tariff.ShopGroupId"
                + ", TariffProducts.BuyPrice"
                + ", TariffProducts.SellPrice"
                + ",TariffProducts.IsActive as TPIsActive"
                + ", zap3.* ";
        selectQuery = selectQuery + " from (select  "
                + "barcode.code as code,barcode.isdefault as isdefault, barcode.multiplier as multiplier, ";
        selectQuery = selectQuery + "barcode.ProductName as BarcodeProductName , barcode.PriceLevel as BarcodePriceLevel,";
        // Tariff.TariffType=1 sits in the ON clause of an outer join, so a TariffProducts row
        // belonging to a tariff of another type is kept but arrives with a null ShopGroupId, and
        // the converter adds no price entry for it.
        selectQuery = selectQuery +"zap2.*  from (select   CategoryValue.CategoryId as CategoryId,CategoryValue.Name as CategoryValueName, "
                + " zap1.*  from (select   productCategoryValue.categoryValueId,  Product.* from Product  LEFT JOIN productCategoryValue on Product.productid=productCategoryValue.productid) as zap1  LEFT JOIN CategoryValue on  zap1.CategoryValueId= CategoryValue.CategoryValueid) as zap2  LEFT JOIN barcode on zap2.productid = barcode.productid ) as zap3  LEFT JOIN VatRate on zap3.VatRateId = VatRate.VatRateId  LEFT OUTER JOIN TariffProducts on zap3.productid= TariffProducts.ProductId LEFT OUTER JOIN Tariff ON TariffProducts.TariffId=Tariff.TariffId AND Tariff.TariffType=1";

        return selectQuery;
    }
    
    private static String selectQueryForBuffer() {
        // Flat variant for buffer reads. VAT state and value come from correlated TOP 1 subqueries
        // instead of a join, and there are no category or tariff columns, so a product yields one
        // row per barcode, or a single row with null barcode columns when it has none. Categories
        // for this shape arrive separately through the iterator built by productReadCategories.
        StringBuilder selectQuery = new StringBuilder();

        selectQuery.append("SELECT ");
        selectQuery.append("(SELECT TOP 1 VatRate.IsActive FROM VatRate WHERE Product.VatRateId = VatRateId) AS VatRateIsActive, ");
        selectQuery.append("(SELECT TOP 1 VatRate.Value FROM VatRate WHERE Product.VatRateId = VatRateId) AS Value, ");
        selectQuery.append("b.code AS code, ");
        selectQuery.append("b.isdefault AS isdefault, ");
        selectQuery.append("b.multiplier AS multiplier, ");
        selectQuery.append("b.ProductName AS BarcodeProductName, ");
        selectQuery.append("b.PriceLevel AS BarcodePriceLevel, ");
        selectQuery.append("Product.* ");
        selectQuery.append("FROM Product ");
        selectQuery.append("LEFT JOIN barcode b ON Product.productid = b.productid ");

        return selectQuery.toString();
    }

    /**
     * Skladnia Zapytan do Bazy
     *
     */
    private static String selectAllconected() {
        String selectAllconectedQuery;
        // ORDER BY zap3.productid keeps all joined rows of one product adjacent. The vertical
        // converter closes a record as soon as ProductId changes, so unsorted rows would split one
        // product into several records.
        selectAllconectedQuery = selectQuery() + "  order by zap3.productid ,categoryValueId";
        return selectAllconectedQuery;

    }

    private static String selectAllForBufferOnly() {
        String selectAllconectedQuery;
        // Sorted by ProductId so the converter groups rows correctly, and so the product stream
        // advances in the same order as the category iterator from productReadCategories, which
        // readCategoriesIter walks in step with it.
        selectAllconectedQuery = selectQueryForBuffer() + "  order by Product.productid ";
        return selectAllconectedQuery;

    }

    private static String selectAllForSynchOnly(boolean onlyChanged) {
        // With onlyChanged, the query keeps products whose LastUpdate differs from
        // LastUpdateKk20Synch or whose synch stamp was never set. The explicit IS NULL is needed
        // because comparing with NULL is never true in SQL. productWriteKKSynchTime copies
        // LastUpdate into the synch column, which drops the product from this list until its
        // LastUpdate moves again.
        String selectAllConnectedQuery = selectQuery();
        if (onlyChanged) {
            selectAllConnectedQuery += " WHERE zap3.LASTUPDATE<>LastUpdateKk20Synch OR LastUpdateKk20Synch is NULL";
        }
        selectAllConnectedQuery += " ORDER BY zap3.productId";
        return selectAllConnectedQuery;
    }


    private static String getCountOfProductsWithBarcodeAndId() {
        // The ProductId<>:ProductId filter leaves out the product being edited, so its own barcode
        // does not count as a duplicate. The count is aliased Ile and read back as field Count by
        // the row converter in isBarcodeExist.
        String query = "Select count(P.ProductId)as Ile from Product P, Barcode B where P.ProductId=B.ProductId and B.Code=:Code and P.ProductId<>:ProductId";
        return query;
    }

    private static String getCountOfProductsWithBarcode() {
        String query = "Select count(P.ProductId)as Ile from Product P, Barcode B where P.ProductId=B.ProductId and B.Code=:Code";
        return query;
    }

    private static String getCountOfProductsWithNameAndId() {
        // The comparison is on LOWER(Name), and isProductNameExist lowercases its argument before
        // binding, so the check ignores case: "Mleko" matches a stored "MLEKO".
        String query = "Select count(P.ProductId)as Ile from Product P where LOWER(P.Name)=:Name and P.ProductId<>:ProductId";
        return query;
    }

    private static String getCountOfProductsWithName() {
        String query = "Select count(P.ProductId)as Ile from Product P where LOWER(P.Name)=:Name";
        return query;
    }

    private static String selectAllconectedbyProductExtId() {
        String selectAllconectedQuery;
        // Lookup by ExternalId for the data-exchange methods, which know products only by that
        // key. The ORDER BY keeps one product's rows contiguous for the vertical converter.
        selectAllconectedQuery = selectQuery() + "  WHERE  zap3.ExternalId =:ExternalId ORDER BY zap3.productid ,categoryValueId";
        return selectAllconectedQuery;
    }

    private static String selectAllconectedbyProductId() {
        String selectAllconectedQuery;
        // Single-product form of the full view. productReadById binds productid and folds the rows
        // into one struct.
        selectAllconectedQuery = selectQuery() + "  WHERE  zap3.productid =:productid "
                + " ORDER BY zap3.productid ,categoryValueId";
        return selectAllconectedQuery;
    }

    ////---------------------------------------------------------------------
    ///------------Deklaracje Zapytan do Bazy--------------------------
    ////---------------------------------------------------------------------
    private static String insertProductQuery() {
        String insertProductQuery;
        // Shared head of the two auto-id inserts. The column list already names Creation,
        // LastUpdate and LastUpdateKk20Synch, but the VALUES list stops after :CustomerAge and is
        // closed by insertNowDateQuery or insertWithDateQuery. Some placeholders differ from their
        // column names (Idx takes :Index, MarginDifferenceType takes :MarginDiffType), and every
        // placeholder has to match a parameter name produced by addParams.
        insertProductQuery = "INSERT "
                + "INTO Product(IsActive, Name,  VatRateId "
                + ",UnitNameId,GroupId "
                + ",Price1, Price2, Price3,Price4,Price5, ProductType "
                + ", PriceModifyLevel,Pkwiu, IsExisable"
                + ", AdditionalFiscalPrinter,KitchenPrinterNumber, AbbrevName "
                + ",ExternalId,MarginDifferenceType,BuyPriceDifferenceType,SellPriceDifferenceType"
                + ",Desc1,Desc2,Desc3,Desc4,CKU,Idx,IndexAdd,ProducerId,ArtId,CategoryGroupId,ArticleType,"
                + " ProdArtCount,PriceMin,IsBox,FormulaTemplateId,LotControl,SerialNumberRequired,MonthLimit, "
                + "QuantityRequired,WeightRequired,CustomerAge, ";
        insertProductQuery += "Creation,LastUpdate,LastUpdateKk20Synch ) "
                + "VALUES (:IsActive,:Name,:VatRateId,"
                + ":UnitNameId,:GroupId,:Price1,:Price2,:Price3,:Price4,:Price5,:ProductType,:PriceModifyLevel,:Pkwiu,:IsExisable,"
                + ":AdditionalFiscalPrinter,:KitchenPrinterNumber,:AbbrevName,:ExternalId,:MarginDiffType,:BuyPriceDiffType,:SellPriceDiffType,"
                + ":Desc1,:Desc2,:Desc3,:Desc4,:CKU,:Index,:IndexAdd,:ProducerId,:ArtId,:CategoryGroupId,:ArticleType ,"
                + ":ProdArtCount,:PriceMin ,:IsBox,:FormulaTemplateId,:LotControl,:SerialNumberRequired,:MonthLimit";
        // Appends the last three placeholders without a closing parenthesis; the callers add the
        // three date values and the ")".
        return insertProductQuery + ",:QuantityRequired,:WeightRequired,:CustomerAge";
    }
    private static String insertNowDateQuery() {
        // Creation and LastUpdate come from the server clock and LastUpdateKk20Synch is NULL, so a
        // product inserted this way appears in the changed-only list of selectAllForSynchOnly.
        return insertProductQuery() + ",getDate(),getDate(),NULL)";
    }
    private static String insertWithDateQuery() {
        // Creation comes from the server. LastUpdate and LastUpdateKk20Synch come from :LastUpdate
        // and :LastUpdate2, which every caller in this file binds to the same date, so the new row
        // starts with equal stamps and is not listed as changed.
        return insertProductQuery() + ",getDate(),:LastUpdate,:LastUpdate2)";
    }

    private static String insertProductWithIdAndDateQuery(boolean getLastUpdateFromCaller) {
        String insertProductQuery;
        // Insert that supplies ProductId explicitly, for when an existing id must be kept. It has
        // no LastUpdateKk20Synch column, so that column takes its default. Creation is always
        // bound by the caller.
        insertProductQuery = "INSERT "
                + "INTO Product(IsActive, Name,  VatRateId "
                + ",UnitNameId,GroupId "
                + ",Price1, Price2, Price3,Price4,Price5, ProductType "
                + ", PriceModifyLevel,Pkwiu, IsExisable"
                + ", AdditionalFiscalPrinter,KitchenPrinterNumber, AbbrevName "
                + ",ExternalId,MarginDifferenceType,BuyPriceDifferenceType,SellPriceDifferenceType"
                + ",Desc1,Desc2,Desc3,Desc4,CKU,Idx,IndexAdd,ProducerId,ArtId,CategoryGroupId,ArticleType "
                + ",ProdArtCount,PriceMin,IsBox,FormulaTemplateId,LotControl,SerialNumberRequired,MonthLimit ";
        insertProductQuery = insertProductQuery + ",QuantityRequired, WeightRequired,CustomerAge ";
        insertProductQuery += ",Creation,LastUpdate,ProductId)"
                + "VALUES (:IsActive,:Name,:VatRateId,"
                + ":UnitNameId,:GroupId,:Price1,:Price2,:Price3,:Price4,:Price5,:ProductType,:PriceModifyLevel,:Pkwiu,:IsExisable,"
                + ":AdditionalFiscalPrinter,:KitchenPrinterNumber,:AbbrevName,:ExternalId,:MarginDiffType,:BuyPriceDiffType,:SellPriceDiffType,"
                + ":Desc1,:Desc2,:Desc3,:Desc4,:CKU,:Index,:IndexAdd,:ProducerId,:ArtId,:CategoryGroupId,:ArticleType ,"
                + ":ProdArtCount,:PriceMin,:IsBox,:FormulaTemplateId,:LotControl,:SerialNumberRequired,:MonthLimit ";
        insertProductQuery += ",:QuantityRequired,:WeightRequired,:CustomerAge,";
        // true binds LastUpdate from the caller, which REGENERATEDATABASE uses to keep the
        // incoming stamp; false lets the server set it with getDate().
        if (getLastUpdateFromCaller) {
            insertProductQuery+= ":Creation,:LastUpdate,:ProductId)";
        } else {
            insertProductQuery+= ":Creation,getDate(),:ProductId)";
        }
        return insertProductQuery;
    }

    private static String updateProductQuery() {
        String updateProductQuery;
        // SET list shared by the two update forms. It has no WHERE; updateProductNowDateQuery and
        // updateProductWithDateQuery append the date columns and WHERE ProductId=:ProductId, and
        // those two are its only users.
        updateProductQuery = "UPDATE Product "
                + "SET  IsActive=:IsActive,Name=:Name,VatRateId =:VatRateId ,UnitNameId=:UnitNameId, GroupId=:GroupId ,"
                + "Price1=:Price1, Price2=:Price2, Price3=:Price3,Price4=:Price4,Price5=:Price5, ProductType=:ProductType ,"
                + " PriceModifyLevel=:PriceModifyLevel,Pkwiu=:Pkwiu, IsExisable=:IsExisable,"
                + " AdditionalFiscalPrinter=:AdditionalFiscalPrinter,KitchenPrinterNumber=:KitchenPrinterNumber, AbbrevName=:AbbrevName"
                + " ,ExternalId = :ExternalId"
                + ",MarginDifferenceType=:MarginDiffType,BuyPriceDifferenceType=:BuyPriceDiffType,SellPriceDifferenceType=:SellPriceDiffType,Desc1=:Desc1,Desc2=:Desc2,Desc3=:Desc3,Desc4=:Desc4,CKU=:CKU,Idx=:Index,IndexAdd=:IndexAdd,ProducerId=:ProducerId,ArtId=:ArtId,CategoryGroupId=:CategoryGroupId,ArticleType=:ArticleType "
                + ",ProdArtCount=:ProdArtCount,PriceMin=:PriceMin,IsBox=:IsBox,FormulaTemplateId=:FormulaTemplateId,LotControl=:LotControl,"
                + "SerialNumberRequired=:SerialNumberRequired,"
                + "MonthLimit=:MonthLimit";

        // Appended separately from the block above; the leading comma joins it to the MonthLimit
        // assignment.
        updateProductQuery = updateProductQuery + ",QuantityRequired = :QuantityRequired , WeightRequired  =:WeightRequired, CustomerAge = :CustomerAge  ";
        return updateProductQuery;
    }

    private static String updateProductNowDateQuery() {
        // Normal edit: LastUpdate comes from the server clock, while Creation and
        // LastUpdateKk20Synch keep their stored values.
        return updateProductQuery() + ",LastUpdate=getdate() WHERE ProductId=:ProductId";
    }
    private static String updateProductWithDateQuery(boolean isLastUpdateKk20Synch) {
        // true overwrites Creation, LastUpdate and LastUpdateKk20Synch from caller values;
        // productWrite uses it in REGENERATEDATABASE mode and productWriteWithLastUpdate always.
        // false overwrites Creation and lets the server set LastUpdate, leaving the synch stamp as
        // stored.
        if (isLastUpdateKk20Synch) {
            return updateProductQuery() + ",Creation=:Creation,LastUpdate=:LastUpdate,LastUpdateKk20Synch=:LastUpdate2 WHERE ProductId=:ProductId";
        } else {
            return updateProductQuery() + ",Creation=:Creation,LastUpdate=getDate() WHERE ProductId=:ProductId";
        }
    }


    private static String restoreQuery() {
        String restoreQuery;
        // Restores a product by setting IsActive back to 1. LastUpdate moves to server time so
        // readers filtering on LastUpdate>= pick the change up.
        restoreQuery = "UPDATE Product "
                + "SET  IsActive=1,LastUpdate=getdate() "
                + "WHERE ProductId=:ProductId";

        return restoreQuery;
    }

    private static String deleteQuery() {
        String deleteQuery;
        // Deletion is soft: the row and its barcodes and category links stay, and only IsActive
        // becomes 0. LastUpdate is bumped so incremental readers see the change.
        deleteQuery = "UPDATE Product "
                + "SET  IsActive=0,LastUpdate=getdate() "
                + "WHERE ProductId=:ProductId";

        return deleteQuery;
    }

    private static String getIsProduct() {
        String updateProductQuery;
        // Existence probe for one product. Its callers read it with readStructWithRowConv and
        // TLastUpdateConverter, and treat an ESqlDbException from that read as meaning the product
        // is absent.
        updateProductQuery = "Select LastUpdate from Product WHERE ProductId=:ProductId";
        return updateProductQuery;
    }

    private static String receiptProductQuery() {
        String query;
        // Uses inner joins to UnitName, VatRate and Barcode, so a product missing any of them, or
        // having no barcode, returns no rows. Otherwise there is one row per barcode, which
        // TReceiptProductVerticalConvecter folds into one record.
        query = " select P.*, VR.IsActive as VRIsActivate,VR.Value, UN.IsActive as UNIsActive, UN.Precission,UN.Name as UNName, B.Code,B.Multiplier,B.IsDefault";
        query+= ",b.ProductName as BarcodeProductName ,b.PriceLevel as BarcodePriceLevel";
        query+= " from Product P";
        query+= " join UnitName UN on (P.UnitNameId = UN.UnitNameId)";
        query+= " join VatRate VR on (P.VatRateId=VR.VatRateId)";
        query+= " join Barcode B on (P.ProductId=B.ProductId)";
        query+= " where P.ProductId =:ProductId";
        return query;
    }


    public static UdrStruct productDeleteById(UdrIdentifier productid, ISqlDbResource resource,
            IUdrIdFactory udrIdFactory, String tableToSynch) throws ESqlDbException, EDbNoneTransactionException {
        // Soft-deletes one product in its own transaction. Whatever happens, the resource is
        // released in the finally block, so the caller cannot use it afterwards.
        try {
            locStartTransaction(resource);
            // The final false matches the release flags that methods such as
            // productSetArtCountById pass in this position, so the write keeps the resource open
            // for the commit below.
            TSqlDbNamedFactory.write(resource, deleteQuery(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productid, JCentralDbControllerFactory.getUdrIdFactory()),
                    "", false);
            ArrayList paramList = new ArrayList<>();
            try {
                paramList.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productid)));
            } catch (UdrException exception) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById ", exception);
            }
            // locCommitTransaction prints and swallows commit failures, so reaching the result
            // below means only that no exception escaped the write.
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", exception);
        } catch (ESqlDbException exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", exception);
        } catch (Exception exception) {
            locRollbackTransaction(resource);
            exception.printStackTrace();
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", exception);
        } finally {
            resource.release();
        }
        // The result is built only after the commit step. IsDeleted=true mirrors the IsActive=0
        // just written, in the same inverted sense the converters use on read.
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("ProductId", productid);
        struct.addBooleanValue("IsDeleted", true);

        return struct;
    }

    public static UdrStruct productRestoreById(UdrIdentifier productid, ISqlDbResource resource,
            String tableToSynch, IUdrIdFactory udrIdFactory) throws ESqlDbException, EDbNoneTransactionException {
        // Mirror of productDeleteById using restoreQuery: one transaction, rollback on any
        // failure, and unconditional release in finally.
        try {
            locStartTransaction(resource);
            TSqlDbNamedFactory.write(resource, restoreQuery(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProductId",
                    productid, JCentralDbControllerFactory.getUdrIdFactory()), "", false);
            ArrayList paramList = new ArrayList<>();
            try {
                paramList.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productid)));
            } catch (UdrException exception) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById ", exception);
            }
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById", exception);
        } catch (ESqlDbException exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById", exception);
        } catch (Exception exception) {
            locRollbackTransaction(resource);
            exception.printStackTrace();
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", exception);
        } finally {
            resource.release();
        }
        // IsDeleted=false mirrors the IsActive=1 written by restoreQuery.
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("ProductId", productid);
        struct.addBooleanValue("IsDeleted", false);
        return (UdrStruct) struct;
    }

    private static String packageWriteQuery() {
        String query;
        // Unlike updateProductPackageId, this statement leaves LastUpdate unchanged, so readers
        // filtering by LastUpdate do not see the new package link.
        query = "Update Product set PackageId=:PackageId where ProductId=:ProductId";
        return query;
    }

    public static void packageMappingWrite(UdrIdentifier productid, UdrIdentifier packageid, ISqlDbResource resource) throws ESqlDbException, EDbNoneTransactionException {

        // Sets or clears one product's package link in its own transaction and always releases the
        // resource in finally.
        try {
            locStartTransaction(resource);
            ArrayList paramList = new ArrayList<>();
            paramList.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productid)));
            // A null-valued identifier binds a typed INTEGER null, so PackageId is cleared rather
            // than set. A Java null packageid throws NullPointerException here, which the broad
            // catch turns into a rollback and an ESqlDbException.
            if (packageid.isNull()) {
                paramList.add(TSqlDbNamedFactory.createNullParam("PackageId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            } else {
                paramList.add(TSqlDbNamedFactory.createParam("PackageId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(packageid)));
            }
            TSqlDbNamedFactory.write(resource, packageWriteQuery(), paramList, "", false);
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById", exception);
        } catch (ESqlDbException exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById", exception);
        } catch (Exception exception) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById", exception);
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator productReadIdList(ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        // Reads every ProductId, active or not, with an empty parameter list. The row converter
        // maps column ProductId to an integer field of the same name.
        try {
            ArrayList paramsList = new ArrayList<>();
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQuery(), paramsList,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ProductId", "ProductId"), true);
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator productReadIdList(ISqlDbResource resource, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException {
        // Same query, but the caller decides through releaseResource whether the resource is
        // released; this overload has no finally block of its own.
        ArrayList paramsList = new ArrayList<>();
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQuery(), paramsList,
                TSqlDbNamedFactory.createOneIntUdrRowConverter("ProductId", "ProductId"), releaseResource);
    }

    public static int readAllProductsCount(ISqlDbResource resource) throws ESqlDbException {
        int count = 0;
        // Counts all product rows, including deactivated ones, into the alias LocCount.
        try {
            UdrStruct readStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                    "SELECT COUNT(ProductId) as LocCount FROM Product", new ArrayList<>(),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);
            // No row and a failed field read both give 0, so a 0 result does not distinguish an
            // empty table from a read error. An ESqlDbException from the query itself still
            // reaches the caller.
            if (readStruct == null) {
                count = 0;
            } else {
                count = readStruct.getFieldIntegerValue("LocCount");
            }
        } catch (UdrException exception) {
            count = 0;
            exception.printStackTrace();
        } finally {
            resource.release();
        }
        return count;
    }

    public static UdrClosableIterator readProductPackageMapping(ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        try {
            // Two-column read of every product's package link, with both columns turned into
            // identifiers by udrIdFactory.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, "SELECT ProductId,PackageId FROM Product",
                    TSqlDbNamedFactory.createEmptyParamList(),
                    TSqlDbNamedFactory.createTwoUdrIdentifierRowConverter("ProductId", "PackageId", udrIdFactory), true);
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator productReadIdListSinceLastUpdate(ISqlDbResource resource, IDateTime date, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        try {
            // Ids of products changed at or after date, with date bound under the name LASTUPDATE.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(date),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ProductId", "ProductId"), true);
        } finally {
            resource.release();
        }
    }
    public static UdrClosableIterator productReadIdListForProducerIdWithUdrIdentifiers(int producerId, ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        // producerId is already an int and is bound unchanged. Rows are converted so ProductId
        // arrives as an identifier built by udrIdFactory.
        try {
            ArrayList paramsList = new ArrayList<>();
            paramsList.add(TSqlDbNamedFactory.createParam("producerId", producerId));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQueryForProducerId(), paramsList,
                    TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("ProductId", udrIdFactory), true);
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator productReadIdListForProducerId(int producerId,ISqlDbResource resource) throws ESqlDbException {
        // Same filter with no row converter, so rows keep the shape TSqlDbNamedFactory gives them
        // without one.
        try {
            ArrayList paramsList = new ArrayList<>();
            paramsList.add(TSqlDbNamedFactory.createParam("producerId", producerId));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQueryForProducerId(), paramsList,
                    null, true);
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator productReadIdListForProducerId(UdrIdentifier producerId,
            ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException {
        // Converts the producer identifier to int first; a UdrException from that conversion
        // propagates to the caller, as the signature declares.
        try {
            ArrayList paramsList = new ArrayList<>();
            paramsList.add(TSqlDbNamedFactory.createParam("producerId", udrIdFactory.getIntFromId(producerId)));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQueryForProducerId(), paramsList,
                    null, true);
        } finally {
            resource.release();
        }
    }
    private static String getProductIdsByArticleId() {
        // Ordered by ProductId so the list has a stable order.
        return "SELECT ProductId FROM Product WHERE ArtId=:ArtId ORDER BY ProductId";
    }
    private static String getMAxProdArtCountOfCustomer(){
        // MAX over no rows is NULL in SQL, so a producer without products returns one row with a
        // null MaxProdArtCount.
        return "SELECT MAX(ProdArtCount) as MaxProdArtCount FROM Product WHERE ProducerId=:ProducerId";
    }

    private static String isProdArtCountTakenByOther(){
        // Counts other products of the same producer that already hold the given counter value; 0
        // means the value is free.
        return "SELECT count(productId) as isTaken FROM Product WHERE ProducerId=:ProducerId and ProductId<>:ProductId and ProdArtCount=:ProdArtCount";
    }

    public static boolean isBarcodeExist(String barcode, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException {
        // Counts products carrying the barcode and returns true when the count is above zero. A
        // null-valued productId, meaning a new product, searches all products; otherwise that
        // product is excluded. Example: a code used only by product 7 gives false when checked for
        // product 7 and true when checked for a new product. The resource is always released.
        try {
            UdrStruct res = null;
            ArrayList params = TSqlDbNamedFactory.createOneStringParamList("Code", barcode);
            if(productId.isNull()) {
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithBarcode(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            } else {
                params.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithBarcodeAndId(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            }
            // A missing result struct counts as "no duplicate".
            if (res==null) return false;
            if (res.getFieldIntegerValue("Count") > 0) {
                return true;
            }
            return false;
        } catch (UdrException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } finally {
            resource.release();
        }
    }

    public static boolean isProductNameExist(String productName, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException {
        // Case-insensitive duplicate check: the name is lowercased in Java and compared with
        // LOWER(Name) in SQL, with the same exclusion rule as isBarcodeExist. A null productName
        // throws NullPointerException before any query, and that type is not among the caught
        // ones. The resource is always released.
        try {
            UdrStruct res = null;
            ArrayList params = TSqlDbNamedFactory.createOneStringParamList("Name", productName.toLowerCase());
            if(productId.isNull()) {
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithName(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            } else {
                params.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithNameAndId(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            }
            if (res==null) return false;
            if (res.getFieldIntegerValue("Count") > 0) {
                return true;
            }
            return false;
        } catch (UdrException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator articleProductReadListForArtId(ISqlDbResource resource,
                                                                     UdrIdentifier artId,
                                                                     IUdrIdFactory factory) throws ESqlDbException {
        // Ids of products whose ArtId equals artId, ordered by ProductId. The resource is always
        // released.
        try {
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getProductIdsByArticleId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ArtId", artId, factory),
                    null, true);
            return result;
        } finally {
            resource.release();
        }
    }

    public static UdrIdentifier readArticleId(ISqlDbResource resource, UdrIdentifier productId, IUdrIdFactory factory) throws ESqlDbException, UdrException {
        // Returns Java null when the product row does not exist. Otherwise it returns the
        // identifier the null-tolerant converter built for ArtId, which may be a null-valued
        // identifier when ArtId is NULL.
        try {
            String sql = "SELECT ArtId FROM Product WHERE ProductId=:ProductId";
            ArrayList params = TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, factory);
            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, TSqlDbNamedFactory.createOneUdrNullIdentifierRowConverter("ArtId", factory), true);
            if (res == null) {
                return null;
            }
            return res.getFieldIdentifierValue("ArtId");
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator articleProductReadListForArtIdWithOptionalRealea(ISqlDbResource resource,
                                                                     UdrIdentifier artId,
                                                                     IUdrIdFactory factory, boolean zwolnijZasoby) throws ESqlDbException {
        // Same query as articleProductReadListForArtId, but release is left to zwolnijZasoby. This
        // lets it run on a connection the caller still needs, as productReadById does.
        try {
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getProductIdsByArticleId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ArtId", artId, factory),
                    null, zwolnijZasoby);
            return result;
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }
    }

    public static UdrClosableIterator getMaxProdArtCountByProductOfCustomer(UdrIdentifier customerId, ISqlDbResource resource,
                                                                            IUdrIdFactory factory) throws ESqlDbException {
        // customerId is bound as ProducerId; the one-row result carries MaxProdArtCount.
        try {
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getMAxProdArtCountOfCustomer(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProducerId", customerId, factory),
                    null, true);
            return result;
        } finally {
            resource.release();
        }
    }

    public static UdrClosableIterator isProdArtCountTakenByOther(UdrIdentifier excludedProductId, UdrIdentifier customerId, int prodArtCount, ISqlDbResource resource,
                                                                 IUdrIdFactory factory) throws ESqlDbException {
        // Bound values are the product to exclude, the producer, and the counter value to test;
        // the caller reads the isTaken count from the returned row.
        ArrayList params =  new ArrayList<>();
        try {
            params.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(excludedProductId)));
            params.add(TSqlDbNamedFactory.createParam("ProducerId", factory.getIntFromId(customerId)));
            params.add(TSqlDbNamedFactory.createParam("ProdArtCount", prodArtCount));
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    isProdArtCountTakenByOther(),
                    params,
                    null, true);
            return result;
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage());
        } finally {
            resource.release();
        }
    }

    public static UdrStruct productReadById(IUdrIdFactory factoryExt, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factoryIn) throws EDbControllerException {
        // Convenience overload that releases the resource afterwards.
        return productReadById(factoryExt, productId, resource, factoryIn, true);
    }

    public static UdrStruct productReadById(IUdrIdFactory factoryExt, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factoryIn, boolean zwolnijZasoby) throws EDbControllerException {
        // Reads the product through the full join view and then, on the same connection, lists
        // products whose ArtId equals this productId, attaching their ids as the table
        // ArticleProducts. factoryExt builds the product's identifiers and factoryIn the linked
        // ones. The converter gets the resource but no category iterator, so it loads categories
        // with one extra query per product. Release is held back until both reads finish.
        try {
            UdrStruct tmp = TSqlDbNamedFactory.readStructWithVertConv(resource, selectAllconectedbyProductId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, factoryExt),
                    new TProductVerticalConverter(factoryExt, resource, null), "Błąd w funkcji TDbLibProduct.productReadById", false);
            UdrClosableIterator artIds = articleProductReadListForArtIdWithOptionalRealea(resource, productId, factoryIn, false);
            TBaseUdrTable lst = new TBaseUdrTable(UdrStruct.FieldType.IDENTIFIER);
            while (artIds.next()) {
                // Rows come without a converter, so the raw ProductId value is normalised to int
                // with getKeyIdAsInt and then turned into an identifier by factoryIn.
                lst.addElement(factoryIn.createFromInt(UdrFactory.getKeyIdAsInt(artIds.getCurrentValue().getFieldIntegerValue("ProductId"))));
            }
            TBasicUdrStruct tmp2 = new TBasicUdrStruct();
            tmp2.addTableValue("ArticleProducts", lst);
            // combineUdrStruct merges the product fields and the ArticleProducts table into the
            // returned struct.
            UdrStruct res = UdrFactory.combineUdrStruct(tmp, tmp2);

            return res;
        } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            // With zwolnijZasoby false the caller keeps the connection.
            // productParametersCategoryGroupWrite and the data-exchange writers call this that way
            // inside their own transactions.
            if (zwolnijZasoby) {
                resource.release();
            }
        }
    }

    static UdrStruct productReadByExtId(String externalId, ISqlDbResource resource, boolean zwolnijZasoby) throws ESqlDbException {
        try {
            // Package-private lookup by ExternalId, used by the data-exchange methods, which catch
            // ESqlDbException from it and treat that as "product not found". The converter gets
            // the resource but no iterator, so categories come from a per-product query.
            UdrStruct res = TSqlDbNamedFactory.readStructWithVertConv(resource, selectAllconectedbyProductExtId(),
                    TSqlDbNamedFactory.createOneStringParamList("ExternalId", externalId),
                    new TProductVerticalConverter(JCentralDbControllerFactory.getUdrIdFactory(), resource, null),
                    "Błąd w funkcji TDbLibProduct.productReadByExtId",
                    zwolnijZasoby);
            return res;
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }
    }

    
    public static UdrClosableIterator productReadListForBuffer(IUdrIdFactory factoryIn, ISqlDbResource resource) throws ESqlDbException {
        // Opens the category iterator first and then the product rows; both are ordered by
        // ProductId and read on the same resource, and the converter consumes categories in step
        // with products. The flat query has no tariff columns, so no shop-group prices are added.
        // notifyMainResultSetClosed closes the category iterator when the product result closes.
        UdrClosableIterator it = productReadCategories(factoryIn, resource, null);
        ArrayList params = new ArrayList();
        UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithVertConv(resource, selectAllForBufferOnly(), params,
                new TProductVerticalConverter(factoryIn, resource, it), true, 5000);
        return res;
    }

    public static UdrClosableIterator productReadListWithDifferentLastUpdateAndKKSynchTime(IUdrIdFactory factoryIn, ISqlDbResource resource, boolean onlyNull) throws ESqlDbException {
        // The converter gets neither a resource nor an iterator, so categories are taken from the
        // joined category columns of the full view rather than from a separate read.
        ArrayList params = new ArrayList();
        UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithVertConv(resource, selectAllForSynchOnly(onlyNull), params,
                new TProductVerticalConverter(factoryIn, null, null), true, 5000);
        return res;
    }
    public static UdrClosableIterator productReadListWithAllData(IUdrIdFactory factoryIn, ISqlDbResource resource) throws ESqlDbException {
        // Uses the full join view, but because the converter has a resource and an iterator, it
        // takes categories from the iterator and ignores the joined category columns. Prices per
        // shop group still come from the joined tariff columns.
        UdrClosableIterator it = productReadCategories(factoryIn, resource, null);
        ArrayList params = new ArrayList();
        UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithVertConv(resource, selectAllconected(), params,
                new TProductVerticalConverter(factoryIn, resource, it), true, 5000);
        return res;
    }

    private static String updateLastProdArtCount() {
        // Uses positional ? markers, so it runs through TSqlDbFactory with numbered parameters: 1
        // is ProdArtCount and 2 is ProductId.
        return "UPDATE Product SET ProdArtCount=?,LastUpdate=getDate() where ProductId=?";
    }

    /**
     * Operacja zapisu ProdArtCount dla towaru
     *
     * @param prodArtCount nowa wartosc ProdArtCount
     * @param productId identyfikator towaru
     * @param factory fabryka identyfikatorów
     * @param resource - zasób dostępu do bazy danych
     * @param zwolnijZasoby - czy zwolnic zasoby
     * @throws ESqlDbException
     * @throws EDbNoneTransactionException
     */
    public static void productSetArtCountById(int prodArtCount, UdrIdentifier productId, ISqlDbResource resource,
            IUdrIdFactory factory, boolean zwolnijZasoby) throws ESqlDbException, EDbNoneTransactionException {
        try {
            // No transaction is opened here; the write joins whatever transaction the caller holds
            // on the resource, which is how productWrite's producer-counter step can roll back
            // with it.
            ArrayList params = new ArrayList();
            params.add(TSqlDbFactory.createParam(1, prodArtCount));
            params.add(TSqlDbFactory.createParam(2, factory.getIntFromId(productId)));
            TSqlDbFactory.write(resource, updateLastProdArtCount(),
                    params, "", zwolnijZasoby);
            return;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd w funkcji Product.productSetArtCountById", ex);
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w funkcji Product.productSetArtCountById", ex);
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }

    }

/**
 * Konwerter odczytujący z wiersza datę ostatniej aktualizacji (LastUpdate)
 */
  private static class TLastUpdateConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap( UdrColumnMap columnmap ) {
      // The result layout has a single DATE field, LastUpdate, at index 0. The probe callers only
      // need a row to exist, but the stored stamp is also compared in productWrite.
      UdrColumnMap _result_ = UdrFactory.createColumnMap();
      _result_.put( "LastUpdate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 0, UdrStruct.FieldType.DATE ));
      return _result_;
    }

    @Override
    public Object[] convertRow( UdrColumnMap columnMap, Object[] rowform ) throws UdrException {
      Object _result_[] = new Object[1];
      // The raw LastUpdate column is cast to java.sql.Date, so the driver's value must be of that
      // type for the probe to succeed.
      _result_[0] = (Date) rowform[columnMap.get( "LastUpdate" ).getColumnNumber()];
      return _result_;
    }

  }


/**
 * Zapisuje towar
 * @param udrStruct
 * @param sqlDbResource
 * @param description
 * @param writeMode - określa tryb w którym ma zostać zapisany towar
 * @param identityInsert - określa czy zapis do produktu podajemy id tego samego
 *        wiersza (identity insert)
 * @param factory
 * @param release - czy zwolnić zasób po zapisie
 * @param transaction - czy transakcja startować w tej metodzie
 * @return
 * @throws EDbNoneTransactionException
 * @throws EDbProductPackagesException
 * @throws EDbControllerException
 */
  public static UdrStruct productWrite( UdrStruct udrStruct, ISqlDbResource sqlDbResource,
      String description, WriteMode writeMode, boolean identityInsert, IUdrIdFactory factory,
      boolean release, boolean transaction
      ) throws EDbNoneTransactionException, EDbProductPackagesException, EDbControllerException {

    // Overall flow: optional transaction, the producer article-counter check, an insert or update
    // chosen by a null ProductId and writeMode, then package link, barcodes and category links,
    // then commit and return the struct with its ProductId. Failures roll back only if this call
    // started the transaction, and leave as EDbControllerException.
    int newId = -1;

    ArrayList paramList = new ArrayList<>();
    try {
      if( transaction ) {
        // Rozpoczenie transakcji
        locStartTransaction( sqlDbResource );
      }
      try {

        // The counter check applies only to products with ArticleType 1 and a non-null ProducerId.
        // It starts enabled, is skipped when LastProducer equals ProducerId, and is turned on
        // again when LastArticleType is not 1 or the product is new.
        boolean findProdcount = true;
        UdrIdentifier DbProductId = udrStruct.getFieldIdentifierValue( "ProductId" );
        boolean insert = true;
        if( (udrStruct.hasField( "ArticleType" )) && (udrStruct.getFieldIntegerValue( "ArticleType" ) == 1) && (udrStruct.hasField( "ProducerId" )) ) {
          UdrIdentifier producerId = udrStruct.getFieldIdentifierValue( "ProducerId" );
          if( (producerId != null) && (!producerId.isNull()) ) {
            if( (udrStruct.hasField( "LastProducer" )) && (!udrStruct.getFieldIdentifierValue( "LastProducer" ).isNull()) ) {
              if( udrStruct.getFieldIdentifierValue( "LastProducer" ).compareUdr( producerId ) == 0 ) {
                // Example: an existing product with LastProducer 5, ProducerId 5 and
                // LastArticleType 1 skips the check; moving it to producer 6 keeps the check on.
                findProdcount = false;
              }
            }
            if( (udrStruct.hasField( "LastArticleType" )) ) {
              if( udrStruct.getFieldIntegerValue( "LastArticleType" ) != 1 ) {
                findProdcount = true;
              }
            }
            if( DbProductId.isNull() ) {
              findProdcount = true;
            }

            int newProdArtCount = -1;
            if( findProdcount ) {
              // The expected counter is the producer's stored counter plus one, read on the same
              // resource without releasing it. Example: a stored 41 gives 42.
              newProdArtCount = TDbLibCustomer.getArtCountById( producerId, sqlDbResource, false, factory )+1;
              int ProdArtCount = -1;
              if( udrStruct.hasField( "ProdArtCount" ) )
                ProdArtCount = udrStruct.getFieldIntegerValue( "ProdArtCount" );
              // A missing ProdArtCount counts as -1 and always fails. Example: with 42 expected, a
              // supplied 41 raises the error, which the outer ESqlDbException handler turns into a
              // rollback, while a supplied 42 passes.
              if( (ProdArtCount == -1) || (newProdArtCount != ProdArtCount) ) {
                throw new ESqlDbException( "\r\n"
                    + "Nie można zapisać towaru ponieważ ustawiony licznik artykułów\r\n"
                    + "producenta jest nieodpowiedni.\r\n"
                    + "Prawdopodobnie w tym samym czasie inny użytkownik dodał artykuł dla producenta tego towaru."
                    );
              } else {
                // Stores the accepted value as the producer's new counter in the same transaction,
                // so a failure further down rolls it back together with the product.
                TDbLibCustomer.customerSetArtCountById( ProdArtCount, producerId, sqlDbResource, factory, false );
              }
            }
          }
        }

        // Weryfikacja ustalenia czy zapis to dodanie czy modyfikacja istniejącej definicji
        if( DbProductId.isNull() ) {
          insert  = true;
        } else {
          insert = false;
        } // if

        if( insert ) {

          // external=false takes the VAT, unit and group identifiers straight from the struct
          // instead of resolving external ids.
          paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );

          if( writeMode == WriteMode.SYNCHRONIZATION || writeMode == WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == WriteMode.REGENERATEDATABASE ) {
            // In the synchronisation and regeneration modes, the incoming LastUpdate is written to
            // both LastUpdate and LastUpdateKk20Synch, so the inserted product is not listed as
            // changed.
            paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
            paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
            newId = TSqlDbNamedFactory.write( sqlDbResource, insertWithDateQuery(), paramList, description, false );
          } // if
          // Utworzenie nowej definicji w bazie danych
          if( writeMode == WriteMode.NORMAL ) {
            // Normal inserts take server time for both stamps and leave the synch stamp NULL, so
            // the product is listed as changed.
            newId = TSqlDbNamedFactory.write( sqlDbResource, insertNowDateQuery(), paramList, description, false );
          } // if

          // Przypisanie nowego ID
          TBasicUdrStruct newIdentifier = new TBasicUdrStruct();
          // The value returned by the insert is used as the new ProductId and merged into
          // udrStruct, so the package, barcode and category steps below write against it.
          newIdentifier.addIdentifierValue( "ProductId", factory.createFromInt( newId ) );
          udrStruct = UdrFactory.combineUdrStruct( udrStruct, newIdentifier );
        } else {
          // SYNCHRONIZATION with a known id always inserts under that id and never updates.
          // identityInsert prepends SET IDENTITY_INSERT so the explicit value is accepted for an
          // identity column, and LastUpdate comes from the server.
          if( writeMode == WriteMode.SYNCHRONIZATION ) {
            // zapis z podanym ID - bez sprawdzania LastUpdate
            paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
            paramList.add( TSqlDbNamedFactory.createParam( "Creation", udrStruct.getFieldDateValue( "Creation" ) ) );
            paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );

            String query = "";
            if( identityInsert ) {
              query = " SET IDENTITY_INSERT product ON; " + insertProductWithIdAndDateQuery( false );
            } else {
              query = insertProductWithIdAndDateQuery( false );
            }
            TSqlDbNamedFactory.write( sqlDbResource, query, paramList, "", false );
            // Rebuilds the identifier from its int form with this factory before merging it back
            // into the struct.
            int newProductId = factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) );
            TBasicUdrStruct newProductIdDefUdr = new TBasicUdrStruct();
            newProductIdDefUdr.addIdentifierValue( "ProductId", factory.createFromInt( newProductId ) );
            udrStruct = UdrFactory.combineUdrStruct( udrStruct, newProductIdDefUdr );
          } // if
          if( writeMode == WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == WriteMode.REGENERATEDATABASE ) {
            // Probes for the row. A successful read switches to an update, while an
            // ESqlDbException from the probe leaves locInsWrite true, and the product is inserted
            // with its id.
            boolean locInsWrite = true;
            UdrStruct locIdentifier = null;
            try {
              locIdentifier = TSqlDbNamedFactory.readStructWithRowConv( sqlDbResource, getIsProduct(), TSqlDbNamedFactory.createOneIntIdParamList( "ProductId", udrStruct.getFieldIdentifierValue( "ProductId" ), factory ), new TLastUpdateConverter(), "", false );

              locInsWrite = false;
              // In REGENERATEDATABASE mode, a stored LastUpdate later than the incoming one means
              // the database copy is newer, so nothing is written and the struct is returned
              // unchanged. Example: stored 10:05 and incoming 10:00 skip the write; incoming 10:05
              // is not after, so the product is updated.
              if( (writeMode == WriteMode.REGENERATEDATABASE) && ((locIdentifier.getFieldDateValue( "LastUpdate" ).after( udrStruct.getFieldDateValue( "LastUpdate" ) ))) ) {
                // Koniec transakcji
                if( transaction ) {
                  locRollbackTransaction( sqlDbResource );
                }
                // This return passes through the finally block, so the release flag is still
                // honoured.
                return udrStruct;
              }
            } catch( ESqlDbException e ) {
              // brak towaru w bazie - zapis jako nowy
            }

            paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
            paramList.add( TSqlDbNamedFactory.createParam( "Creation", udrStruct.getFieldDateValue( "Creation" ) ) );
            boolean withlastUpdate = false;
            // REGENERATEDATABASE binds the incoming LastUpdate for the stamp columns.
            // SYNCHRONIZATION_WITH_CHECK binds none, so the chosen query sets LastUpdate with
            // getDate().
            if( writeMode == WriteMode.REGENERATEDATABASE ) {
              // regeneracja bazy - zapis z LastUpdate
              paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
              paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
              paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
              withlastUpdate = true;
            } else {
              paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
            }
            if( locInsWrite ) {
              String query = "";
              if( identityInsert ) {
                query = " SET IDENTITY_INSERT product ON; " + insertProductWithIdAndDateQuery( withlastUpdate );
              } else {
                query = insertProductWithIdAndDateQuery( withlastUpdate );
              } // if
              TSqlDbNamedFactory.write( sqlDbResource, query, paramList, "", false );
            } else {
              // Updates with the stamps chosen above; in the with-check mode LastUpdateKk20Synch
              // keeps its stored value.
              TSqlDbNamedFactory.write( sqlDbResource, updateProductWithDateQuery( withlastUpdate ), paramList, "", false );
            } // if
          } // if
          if( writeMode == WriteMode.NORMAL ) {
            // Normal update: server time for LastUpdate, with Creation and the synch stamp
            // untouched.
            paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
            paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
            TSqlDbNamedFactory.write( sqlDbResource, updateProductNowDateQuery(), paramList, "", false );
          } // if
        } // if
      } catch( UdrException e ) {
        e.printStackTrace();
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try
      //Update ID pakietu
      try {

        // The package step runs in every mode, and both branches also set LastUpdate to server
        // time after the product write above. Errors here become EDbProductPackagesException,
        // which the outer handler rolls back.
        if( !udrStruct.getFieldIdentifierValue( "PackageId" ).isNull() ) {
          paramList = new ArrayList<>();
          paramList.add( TSqlDbNamedFactory.createParam( "PackageId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "PackageId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateProductPackageId(), paramList, "", false );
        } else {
          TSqlDbNamedFactory.write( sqlDbResource, updateNullProductPackageId(),
              TSqlDbNamedFactory.createOneIntIdParamList( "ProductId", udrStruct.getFieldIdentifierValue( "ProductId" ), factory ), "", false );
        } // if
      } catch( ESqlDbException e ) {
        throw new EDbProductPackagesException( "Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e );
      } catch( UdrException e ) {
        throw new EDbProductPackagesException( "Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e );
      } // try
      // Definicje barcode
      boolean barcodeLastUpdate = true;
      try {
        paramList = new ArrayList<>();
        paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
        // Barcodes are replaced wholesale: all existing rows for the product are deleted first,
        // then the struct's list is inserted.
        TSqlDbNamedFactory.write( sqlDbResource, deleteBarcodeByProductIdQuery(), paramList, "", false );
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try
      try {
        UdrTable barcodesUdr = udrStruct.getFieldTableValue( "Barcodes" );
        // Each barcode is inserted with IsDefault 0, using NormalizedCode in place of Code when
        // present; the default is marked afterwards.
        for( int x = 0; x < barcodesUdr.getCount(); x++ ) {
          paramList = new ArrayList<>();
          UdrStruct barcodeUdr = (UdrStruct) barcodesUdr.getValue( x );
          if( barcodeUdr.hasField( "NormalizedCode" ) ) {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "NormalizedCode" ) ) );
          } else {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "Code" ) ) );
          } // if
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "IsDefault", 0 ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Multiplier", barcodeUdr.getFieldBigDecimalValue( "Multiplier" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "PriceLevel", barcodeUdr.getFieldIntegerValue( "PriceLevel" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductName", barcodeUdr.getFieldStringValue( "ProductName" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, insertBarcodeQuery( barcodeLastUpdate ), paramList, "", false );
        } // for
        // Definicje default barcode
        if( udrStruct.hasField( "DefaultBarcode" ) ) {
          // Sets IsDefault=1 on the row whose code equals DefaultBarcode. If no inserted barcode
          // matches, no row changes and the product has no default.
          paramList = new ArrayList<>();
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Code", udrStruct.getFieldStringValue( "DefaultBarcode" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateDefaultBarcodeQuery(), paramList, "", false );
        } // if
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try

      // Definicje kategorie
      try {
        paramList = new ArrayList<>();
        paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
        // Category links are cleared even when the struct has no Categories field, which leaves
        // the product with none.
        TSqlDbNamedFactory.write( sqlDbResource, deleteProductCategoryValueQuery(), paramList, "", false );
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try
      if( udrStruct.hasField( "Categories" ) ) {
        try {
          UdrTable locTable = udrStruct.getFieldTableValue( "Categories" );
          for( int x = 0; x < locTable.getCount(); x++ ) {
            paramList = new ArrayList<>();
            UdrStruct lineStruct = (UdrStruct) locTable.getValue( x );

            // CatVal identifiers are built from two ints with the category-value id first (see
            // readCategoriesIter), so element 0 is the CategoryValueId stored in the link table.
            paramList.add( TSqlDbNamedFactory.createParam( "CategoryValueId", factory.getIntTabFromId( lineStruct.getFieldIdentifierValue( "CatVal" ) )[0] ) );
            paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
            TSqlDbNamedFactory.write( sqlDbResource, insertProductCategoryValueeQuery(), paramList, "", false );
          } // for
        } catch( UdrException e ) {
          e.printStackTrace();
          throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite Categories " + e.getMessage(), e );
        } // try
      } // if


      // Koniec transakcji
      if( transaction ) {
        // Commits only a transaction this call opened; otherwise the caller commits.
        locCommitTransaction( sqlDbResource );
      } // if
      return udrStruct;
    } catch( EDbProductPackagesException e ) {
      e.printStackTrace();
      // Each handler rolls back only when this call started the transaction, leaving a
      // caller-owned transaction for the caller to end.
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
    } catch( EDbNoneTransactionException e ) {
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
    } catch( ESqlDbException e ) {
      e.printStackTrace();
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
    } finally {
      if( release ) {
        // Released whether the write succeeded or not, when the caller asked for it.
        sqlDbResource.release();
      } // if
    } // try
  }
 // ProductWrite


/**
 * Zapisuje czas synchronizacji KK20 towaru (LastUpdateKk20Synch)
 * @param udrStruct
 * @param sqlDbResource
 * @param factory
 * @param release - czy zwolnić zasób po zapisie
 * @throws UdrException
 * @throws ESqlDbException
 */
  public static void productWriteKKSynchTime( UdrStruct udrStruct, ISqlDbResource sqlDbResource, IUdrIdFactory factory, boolean release ) throws UdrException, ESqlDbException {
    try {
      String sql;
      // Copies the product's LastUpdate into LastUpdateKk20Synch, which makes the two equal and
      // removes the product from the changed-only list of selectAllForSynchOnly. No transaction is
      // opened here.
      sql = "Update Product set LastUpdateKk20Synch=:LastUpdate where ProductId=:ProductId";
      ArrayList paramList = new ArrayList<>();
      paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
      paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
      TSqlDbNamedFactory.write( sqlDbResource, sql, paramList, "", false );
    } finally {
      if( release ) {
        sqlDbResource.release();
      } // if
    } // try
  }
 // productWriteKKSynchTime


/**
 * Metoda wykonuje zapis towaru z datą ostatniej aktualizacji pobraną z serwera.
 * @param udrStruct
 * @param sqlDbResource
 * @param description
 * @param identityInsert - nieużywany
 * @param factory
 * @param release - czy zwolnić zasób po zapisie
 * @param transaction - czy transakcja startować w tej metodzie
 * @return
 * @throws EDbNoneTransactionException
 * @throws EDbProductPackagesException
 * @throws EDbControllerException
 */
  public static UdrStruct productWriteWithLastUpdate( UdrStruct udrStruct, ISqlDbResource sqlDbResource,
      String description, boolean identityInsert, IUdrIdFactory factory,
      boolean release, boolean transaction
      ) throws EDbNoneTransactionException, EDbProductPackagesException, EDbControllerException {

    // Writes the product row and its barcodes, stamped with the database server's clock rather
    // than the caller's; package and category links are not touched.
    int newId = -1;

    ArrayList paramList = new ArrayList<>();
    try {
      if( transaction ) {
        // Rozpoczenie transakcji
        locStartTransaction( sqlDbResource );
      }
      try {
        UdrIdentifier DbProductId = udrStruct.getFieldIdentifierValue( "ProductId" );

        // Read on the same resource without releasing it. A null time aborts the write through
        // ESqlDbException and a rollback.
        IDateTime serverDate = TDbLibDate.getServerTime( sqlDbResource, false );
        if( serverDate==null ) {
          throw new ESqlDbException( "Błąd przy odczycie daty z serwera" );
        }
        // The stamp written is 150 ms after the server time read: 12:00:00.000 becomes
        // 12:00:00.150.
        serverDate.addMiliseconds( 150 );

        if( DbProductId.isNull() ) {
          // New product: inserted with the same stamp in LastUpdate and LastUpdateKk20Synch, so it
          // is not listed as changed.
          paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", serverDate ) );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", serverDate ) );
          newId = TSqlDbNamedFactory.write( sqlDbResource, insertWithDateQuery(), paramList, description, false );

          // Przypisanie nowego ID
          TBasicUdrStruct newIdentifier = new TBasicUdrStruct();
          newIdentifier.addIdentifierValue( "ProductId", factory.createFromInt( newId ) );
          udrStruct = UdrFactory.combineUdrStruct( udrStruct, newIdentifier );
        } else {
          // Existing product: Creation, LastUpdate and the synch stamp are all overwritten with
          // the shifted server time.
          paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", serverDate ) );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", serverDate ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Creation", serverDate ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateProductWithDateQuery( true ), paramList, "", false );
        } // if
      } catch( UdrException e ) {
        e.printStackTrace();
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
      } // try

      // Definicje barcode
      boolean barcodeLastUpdate = true;
      try {
        paramList = new ArrayList<>();
        paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
        // Barcodes are deleted and reinserted the same way as in productWrite, including the
        // NormalizedCode preference and the default-barcode update.
        TSqlDbNamedFactory.write( sqlDbResource, deleteBarcodeByProductIdQuery(), paramList, "", false );
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
      } // try
      try {
        UdrTable barcodesUdr = udrStruct.getFieldTableValue( "Barcodes" );
        for( int x = 0; x < barcodesUdr.getCount(); x++ ) {
          paramList = new ArrayList<>();
          UdrStruct barcodeUdr = (UdrStruct) barcodesUdr.getValue( x );
          if( barcodeUdr.hasField( "NormalizedCode" ) ) {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "NormalizedCode" ) ) );
          } else {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "Code" ) ) );
          } // if
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "IsDefault", 0 ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Multiplier", barcodeUdr.getFieldBigDecimalValue( "Multiplier" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "PriceLevel", barcodeUdr.getFieldIntegerValue( "PriceLevel" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductName", barcodeUdr.getFieldStringValue( "ProductName" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, insertBarcodeQuery( barcodeLastUpdate ), paramList, "", false );
        } // for
        // Definicje default barcode
        if( udrStruct.hasField( "DefaultBarcode" ) ) {
          paramList = new ArrayList<>();
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Code", udrStruct.getFieldStringValue( "DefaultBarcode" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateDefaultBarcodeQuery(), paramList, "", false );
        } // if
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
      } // try

      // Koniec transakcji
      if( transaction ) {
        locCommitTransaction( sqlDbResource );
      } // if
    } catch( EDbNoneTransactionException e ) {
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
    } catch( ESqlDbException e ) {
      e.printStackTrace();
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
    } finally {
      if( release ) {
        sqlDbResource.release();
      } // if
    } // try
    // Returned after the try block, so the struct carries the new ProductId when one was inserted.
    return udrStruct;
  }

	public static UdrStruct productParametersCategoryGroupWrite(UdrStruct productString,ISqlDbResource databaseConnection,String packageArticleBarcode,TDbLib.WriteMode writeMode,boolean hasIPrintTemplateEdits,IUdrIdFactory centralIdFactory, boolean releaseConnection)
	throws EDbNoneTransactionException, EDbProductPackagesException, EDbControllerException
	{   UdrStruct reloadedProduct =null;
	// Always opens its own transaction. It replaces a stored product's category links, optionally
	// sets CategoryGroupId, rereads the product in the same transaction and commits; the reread
	// struct is returned.
	try {
		// rozpoczecie transakcji
		locStartTransaction(databaseConnection);
		UdrIdentifier productId=null;
		try {
			productId = productString.getFieldIdentifierValue("ProductId");
			// Only stored products are accepted. A null-valued ProductId aborts with an
			// ESqlDbException, which the outer handler rolls back before anything is written.
			if (productId.isNull())
			{ throw new ESqlDbException("Metoda zapisu parametrów nie wspiera zapisu towarów nie będących wcześniej w bazie!");
			}
		} catch (UdrException e1) {
			e1.printStackTrace();
			throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite "+e1.getMessage(),e1);
		}

		// kasowanie powiazan kategorii wartosci towaru
		try{
			ArrayList<ISqlDbStatementNamedParam> deleteParams=new ArrayList<ISqlDbStatementNamedParam>();
			deleteParams.add(TSqlDbNamedFactory.createParam("ProductId", centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("ProductId"))));
			// Category links are cleared unconditionally, so a struct without Categories leaves
			// the product with none.
			TSqlDbNamedFactory.write(databaseConnection, deleteProductCategoryValueQuery(), deleteParams, "", false);
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);

		}
		// zapisanie powiazań kategorii wartości
		if (productString.hasField("Categories"))
			try {
				UdrTable categories=productString.getFieldTableValue("Categories");
				for(int i=0;i<categories.getCount();i++)
				{
					ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
					// Element 0 of the two-int CatVal identifier is the CategoryValueId.
					params.add(TSqlDbNamedFactory.createParam("CategoryValueId", centralIdFactory.getIntTabFromId(((UdrStruct)categories.getValue(i)).getFieldIdentifierValue("CatVal"))[0]));
					params.add(TSqlDbNamedFactory.createParam("ProductId", centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("ProductId"))));
					TSqlDbNamedFactory.write(databaseConnection, insertProductCategoryValueeQuery(), params, "", false);
				}
			} catch (UdrException e) {
				e.printStackTrace();
				throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Categories "+e.getMessage(),e);
			}

		//aktualizacja grupy kategorii towaru - tylko jeśli pole istnieje w przekazanym UdrStruct
		if (productString.hasField("CategoryGroupId"))
		{
			ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("ProductId",centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("ProductId"))));
			// A Java null identifier binds a typed INTEGER null, clearing the group. This update
			// does not touch LastUpdate.
			if (productString.getFieldIdentifierValue("CategoryGroupId")!=null)
			{ params.add(TSqlDbNamedFactory.createParam("CategoryGroupId", centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("CategoryGroupId"))));
			}
			else
			{ params.add(TSqlDbNamedFactory.createNullParam("CategoryGroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));
			}
			TSqlDbNamedFactory.write(databaseConnection, updateProductCategoryGroupQuery(), params, "", false);
		}
		////odczyt stanu towaru wczytanego
		try {
			// The reread sees this transaction's uncommitted changes and keeps the connection open
			// for the commit.
			reloadedProduct=productReadById(centralIdFactory,productId, databaseConnection, centralIdFactory, false);
		} catch (EDbControllerException e) {
			// This EDbControllerException is not among the outer catch types, so it leaves the
			// method directly after this rollback; the finally block still runs.
			locRollbackTransaction(databaseConnection);
			throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);

		}

		//zatwierdzenie zmian
		locCommitTransaction(databaseConnection);

	} catch (EDbNoneTransactionException e) {
		locRollbackTransaction(databaseConnection);
		throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);
	} catch (ESqlDbException e){
		e.printStackTrace();
		//dokonanie transakcji wycofujacej
		locRollbackTransaction(databaseConnection);
		// przekazanie wyjatku
		throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);
	} catch (UdrException e) {
		e.printStackTrace();
		//dokonanie transakcji wycofujacej
		locRollbackTransaction(databaseConnection);
		// przekazanie wyjatku
		throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);
	} finally {
		if (releaseConnection)
			databaseConnection.release();

	}



	return reloadedProduct;
	}

	/**
	 * Exact-match lookup of the product owning a barcode; readProductIdByBarcode binds code and
	 * may retry with a changed value.
	 */
	static String readProductIdByBarcodeSql()
	{ return new String(
	"SELECT Productid " +
	"FROM Barcode " +
	"WHERE code=:code"
	);
	}

	/**
	 * Metoda zwraca ProductId produktu, którego LastUpdate jest równe największemu LastUpdate
	 * wśród towarów (ArticleType 0 lub 1) niebędących opakowaniem
	 * @param resource
	 * @param centralIdFactory
	 * @return identyfikator produktu lub identyfikator pusty gdy brak produktu
	 * @throws EDbControllerException
	 */
	public static UdrIdentifier readLastUpdateProductIdOrArticleAndNotPackage(ISqlDbResource resource,IUdrIdFactory centralIdFactory) throws EDbControllerException
	{UdrIdentifier productId=UdrFactory.createNullIdentifier();
	// Finds the most recent LastUpdate among products with ArticleType 0 or 1 and ProductType
	// other than 1, then reads a product carrying that stamp. No row gives a null-valued
	// identifier, not Java null.
	ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
	try
	{UdrStruct idStruct=TSqlDbNamedFactory.readStructOrNullWithRowConv(
			resource,
			"SELECT ProductId FROM Product "
			+"WHERE  LastUpdate=(SELECT MAX(P2.LastUpdate) FROM Product P2 "
			+ "WHERE P2.ArticleType In(0,1) "
			+ "AND P2.ProductType<>1)",
			params,
			null, false);
	if (idStruct==null)return productId;
	// Rows come without a converter, so the column is read under the lowercase name productid and
	// normalised with getKeyIdAsInt before the identifier is built.
	productId=centralIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(idStruct.getFieldObjectValue("productid")));
	return productId;
	}
	catch (ESqlDbException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	}
	catch (UdrException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	} finally
	{ resource.release();
	}
	}

	/**
	 * Metoda odczytu ProductId towaru przypisanego do kodu
	 * @param code
	 * @param resource
	 * @param fidFactory
	 * @return identyfikator produktu
	 * @throws EDbControllerException
	 * @throws EDemoDbException
	 */
	public static UdrIdentifier readProductIdByBarcode(String code,ISqlDbResource resource,IUdrIdFactory fidFactory) throws EDbControllerException, EDemoDbException
	{UdrIdentifier productId=UdrFactory.createNullIdentifier();
	// Looks up the owning product by exact code. When none is found and the code contains '?',
	// each '?' is replaced by '0' and the lookup repeated; for example, "59?12?" is retried as
	// "590120". If there is still nothing, EDbControllerException is raised. The resource is
	// always released.
	ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
	params.add(TSqlDbNamedFactory.createParam("code",code));
	try
	{UdrStruct idStruct=TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readProductIdByBarcodeSql(), params, null, false);
	if (idStruct==null )
	{ if (code.contains(new String("?")))//ponowna proba z kodem, w ktorym '?' zastapiono '0'
	{ String newCode=code.replace('?', '0');
	params.clear();
	params.add(TSqlDbNamedFactory.createParam("code",newCode));
	idStruct=TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readProductIdByBarcodeSql(), params, null, false);

	}
	}

	if (idStruct==null)throw new EDbControllerException("[TDbLibProduct:readProductIdByBarcode]Wystapil blad przy odczycie ProductId z bazy");

	productId=fidFactory.createFromInt(UdrFactory.getKeyIdAsInt(idStruct.getFieldObjectValue("productid")));

	}
	catch (ESqlDbException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	}
	catch (UdrException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	} finally
	{ resource.release();
	}
	return productId;
	}
	static UdrStruct readReceiptProductById(UdrIdentifier productId,ISqlDbResource resource) throws ESqlDbException, EDbControllerException
	{UdrStruct struct=null;
	try {
		// true makes the converter also carry each barcode's ProductName and PriceLevel.
		struct=TSqlDbNamedFactory.readStructWithVertConv(resource, receiptProductQuery(), TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId,JCentralDbControllerFactory.getUdrIdFactory()), new TReceiptProductVerticalConvecter(true), "Błąd w funkcji TDbLibProduct.productReadById",true);
	} finally {
		resource.release();
	}


	return struct;
	}
	private static void locStartTransaction(ISqlDbResource resource)
	throws EDbNoneTransactionException
	{try
	{	// rozpoczecie transakcji
		// Both failure types become EDbNoneTransactionException, which the callers catch in order
		// to roll back and wrap.
		resource.startTransaction();

	} catch (SqlDbNoneTransactionException e)
	{	// transakcja nie zostala rozpoczeta
		throw new EDbNoneTransactionException(e.getMessage(),e);
	} catch (SqlDbOutOfResourcesException e) {
		throw new EDbNoneTransactionException(e.getMessage(),e);
	}
	}
	private static void locCommitTransaction(ISqlDbResource resource)
	{try
	{	// zatwierdzenie wszystkiego co zostalo wykonane w ramach transakcji
		// Commit failures are printed and not rethrown, so callers continue as if the commit
		// succeeded.
		resource.commitTransaction();
	} catch (SQLException e) {
		e.printStackTrace();
	} catch (SqlDbOutOfResourcesException e) {
		e.printStackTrace();
	}
	}
	/**
	 * Rollback failures are also only printed, which lets every catch block call this without a
	 * try of its own.
	 */
	private static void locRollbackTransaction(ISqlDbResource resource)
	{try
	{ resource.rollbackTransaction();
	} catch (SQLException e1) {
		e1.printStackTrace();
	} catch (SqlDbOutOfResourcesException e) {
		e.printStackTrace();
	}
	}
	/**
	 * true adds the PriceLevel and ProductName columns and needs those parameters bound; false
	 * leaves both columns to their defaults.
	 */
	private static String insertBarcodeQuery(boolean onlyMainCodes)
	{if (onlyMainCodes)
	{ return 	"INSERT INTO Barcode("+
	"Code,"+
	"ProductId,"+
	"IsDefault,"+
	"Multiplier,"+
	"PriceLevel,"+
	"ProductName) "+
	"VALUES("+
	":Code,"+
	":ProductId,"+
	":IsDefault,"+
	":Multiplier,"+
	":PriceLevel,"+
	":ProductName"+
	")";
	}
	else
	{ return "INSERT INTO Barcode("+
	"Code,"+
	"ProductId,"+
	"IsDefault,"+
	"Multiplier) "+
	"VALUES("+
	":Code,"+
	":ProductId,"+
	":IsDefault,"+
	":Multiplier"+
	")";
	}
	}
	/**
	 * Matches on Code alone, so every Barcode row with that code, whichever product owns it, gets
	 * the new IsDefault and Multiplier.
	 */
	private static String updateBarcodeQuery()
	{return 	"UPDATE Barcode "+
	"SET"+
	" IsDefault=:IsDefault , "+
	"Multiplier=:Multiplier "+
	"where Code=:Code"
	;
	}
	/**
	 * Used by productWrite and productParametersCategoryGroupWrite, with CategoryValueId and
	 * ProductId bound.
	 */
	private static String insertProductCategoryValueeQuery ()
	{return "INSERT INTO  "+
	"ProductCategoryValue"+
	"( "+
	"CategoryValueId" +
	","+
	"ProductId"+
	")" +
	" VALUES(:CategoryValueId,:ProductId)";
	}
	private static String updateProductCategoryGroupQuery ()
	{return "UPDATE "+
	"Product"+
	" SET " +
	"CategoryGroupId"+
	"=:"+
	"CategoryGroupId"+
	" WHERE "+
	"ProductId"+
	"=:ProductId"
	;
	}

	/**
	 * Only sets the flag and never clears IsDefault on other rows, which is why the writers insert
	 * every barcode with IsDefault 0 first.
	 */
	private static String updateDefaultBarcodeQuery()
	{
		return "UPDATE Barcode SET  IsDefault=1 "  +
		"WHERE ProductId=:ProductId and Code=:Code";


	}
	private static String updateProductPackageId()
	{
		// Also moves LastUpdate to server time, so a package change reaches readers filtering by
		// it.
		return "UPDATE Product SET  PackageId=:PackageId,LastUpdate=getDate() WHERE "+
		"ProductId=:ProductId";
	}
	private static String updateNullProductPackageId()
	{
		// Clears the package link and moves LastUpdate to server time.
		return "UPDATE Product SET  PackageId=null,LastUpdate=getDate() WHERE "+
		"ProductId=:ProductId";
	}
	private static String deleteBarcodeByProductIdQuery()
	{return "DELETE FROM Barcode WHERE ProductId=:ProductId";

	}
	private static String deleteProductCategoryValueQuery()
	{return "DELETE FROM ProductCategoryValue WHERE ProductId=:ProductId";

	}

	private static UdrClosableIterator productReadCategories(IUdrIdFactory centralIdFactory, ISqlDbResource resource, IDateTime localSystemLastVolumeChangeTime)
	throws ESqlDbException
	{
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		// Without a change time the query reads categories of all products and binds no
		// parameters; with one, it limits to products changed at or after that time.
		if(localSystemLastVolumeChangeTime != null)
		{ params = getSelectSinceLastUpdateParam(localSystemLastVolumeChangeTime);
		}
		// The inner join to CategoryValue drops links whose value row is missing and supplies
		// CategoryId for each link.
		String sqlText= "select PCV.ProductId as ProductId, PCV.CategoryValueId as CategoryValueId, CategoryId " +
		"from ProductCategoryValue PCV join CategoryValue CV on (PCV.CategoryValueId = CV.CategoryValueId) ";
		if(localSystemLastVolumeChangeTime != null)
		{sqlText = sqlText + " where ProductId in " +
		"(select ProductId from Product P where P.LastUpdate >= :LASTUPDATE) " ;
		}
		// Ordered by ProductId, which readCategoriesIter needs in order to walk the categories in
		// step with the products.
		sqlText = sqlText + "order by PCV.ProductId ";
		UdrClosableIterator iteratorCP = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlText, params, null, true);
		return iteratorCP;
	}
	public static UdrClosableIterator productReadListForBufferSinceLastUpdateNewFromPos(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{
		return null;
	}
	public static UdrClosableIterator productReadListForBufferSinceLastUpdate(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{
		// The category iterator is filtered by the same time as the products, so it holds only
		// links of products that can appear in the product result.
		UdrClosableIterator produt = null;
		try{
			UdrClosableIterator productCategories = productReadCategories(centralIdFactory, resource, localSystemLastVolumeChangeTime);
			// Like productReadCategories, the product query uses >= on LASTUPDATE, so products
			// changed exactly at the given time are returned here.
			produt =  TSqlDbNamedFactory.readIteratorWithVertConv(resource, getSelectForReadingProductSinceLastUpdate(onlyActualVAT),
					getSelectSinceLastUpdateParam(localSystemLastVolumeChangeTime), new TProductVerticalConverter(centralIdFactory, resource, productCategories), true);
		}catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		}
		return produt;
	}
	public static UdrClosableIterator articleReadListForBufferSinceLastUpdate(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{
		// Articles only (ArticleType 1), taken from the full join view. Because the converter has
		// a resource and an iterator, categories come from the iterator rather than the joined
		// columns.
		UdrClosableIterator produt =  null;
		try{
			UdrClosableIterator productCategories = productReadCategories(centralIdFactory, resource, localSystemLastVolumeChangeTime);
			produt =  TSqlDbNamedFactory.readIteratorWithVertConv(resource, getSelectForReadingArticleSinceLastUpdate(onlyActualVAT),
					getSelectSinceLastUpdateParam(localSystemLastVolumeChangeTime), new TProductVerticalConverter(centralIdFactory, resource, productCategories), true);
		}catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		}
		return produt;
	}
	private static String getSelectForReadingProductSinceLastUpdate(boolean onlyActualVAT)
	{
		// Flat buffer query with a time filter and ProductId order; categories are supplied
		// separately.
		String sqlCommand=selectQueryForBuffer();
		sqlCommand+=" WHERE Product.LASTUPDATE>=:LASTUPDATE";
		sqlCommand+=" ORDER BY Product.productId";
		return sqlCommand;
	}
	private static String getSelectForReadingArticleSinceLastUpdate(boolean onlyActualVAT)
	{
		// Full join view limited to ArticleType 1, with the same >= filter and ProductId order.
		String sqlCommand = selectQuery();
		sqlCommand+=" WHERE zap3.LASTUPDATE>=:LASTUPDATE";
		sqlCommand+=" AND ArticleType=1";
		sqlCommand+=" ORDER BY zap3.productId";
		return sqlCommand;
	}
	/**
	 * Metoda odczytuje towary grupy sklepów tariffGroupsId, dla których LastUpdate towaru lub LastUpdate pozycji taryfy
	 * jest większe lub równe localSystemLastVolumeChangeTime, z zakresu identyfikatorów minId..maxId.
	 * Jeśli newShopProduct, uwzględniane są także towary z mapowania NewProductsMapping dla sklepu shopId.
	 * @param centralIdFactory
	 * @param resource
	 * @param onlyActualVAT
	 * @param localSystemLastVolumeChangeTime
	 * @param shopId - Id sklepu
	 * @param tariffGroupsId - Id grupy sklepów
	 * @param minId
	 * @param maxId
	 * @param newShopProduct
	 * @return iterator produktów
	 * @throws EDbControllerException
	 */
	public static UdrClosableIterator productReadListForBufferSinceLastUpdateOrToExportToShop(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime,int shopId,int tariffGroupsId,int minId,int maxId,boolean newShopProduct) throws EDbControllerException{
		// The WHERE on Tariff.ShopGroupId keeps only rows joined to a type-1 tariff of that shop
		// group, so products without such a tariff row are left out even though the join is outer.
		// A product qualifies when it or its tariff row changed at or after the time, and its id
		// lies within minId..maxId inclusive, which lets callers read in id ranges.
		try{
			String sqlCommand = selectQuery();
			sqlCommand+=" WHERE Tariff.ShopGroupId=:shopGroupId";
			sqlCommand+=" AND (";
			sqlCommand+="zap3.LASTUPDATE>=:LastUpdateProduct";
			sqlCommand+= " OR TariffProducts.LastUpdate>=:LastUpdateTariffProduct";
			if(newShopProduct){
				// With newShopProduct, products listed in NewProductsMapping for the shop are
				// included regardless of their stamps.
				sqlCommand+= " OR zap3.productId IN (SELECT CentralProductId FROM NewProductsMapping WHERE ShopId=:shopId)";

			}
			sqlCommand+=")";
			sqlCommand+=" AND zap3.productId>=:minId AND zap3.productId<=:maxId";

			sqlCommand+=" ORDER BY zap3.productId";
			ArrayList<ISqlDbStatementNamedParam> readParametres = new  ArrayList<ISqlDbStatementNamedParam>();
			readParametres.add(TSqlDbNamedFactory.createParam("LastUpdateProduct", localSystemLastVolumeChangeTime));
			readParametres.add(TSqlDbNamedFactory.createParam("LastUpdateTariffProduct", localSystemLastVolumeChangeTime));
			// shopId is bound in both cases, but only the newShopProduct branch has a placeholder
			// for it.
			readParametres.add(TSqlDbNamedFactory.createParam("shopId", shopId));

			readParametres.add(TSqlDbNamedFactory.createParam("shopGroupId", tariffGroupsId));
			readParametres.add(TSqlDbNamedFactory.createParam("minId", minId));
			readParametres.add(TSqlDbNamedFactory.createParam("maxId", maxId));


			// Single-argument converter, so categories and shop-group prices both come from the
			// joined columns.
			UdrClosableIterator iteratorCP=TSqlDbNamedFactory.readIteratorWithVertConv(resource,sqlCommand,readParametres,new TProductVerticalConverter(centralIdFactory),true);
			return iteratorCP;
		}catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		}finally
		{ resource.release();
		}
	}
	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime localSystemLastVolumeChangeTime)
	{
		ArrayList<ISqlDbStatementNamedParam> readParametres = new  ArrayList<ISqlDbStatementNamedParam>();
		// The parameter name must match the :LASTUPDATE placeholder used by every
		// since-last-update query in this class.
		String localSystemLastVolumeChangeTimeId = "LASTUPDATE";
		readParametres.add(TSqlDbNamedFactory.createParam(localSystemLastVolumeChangeTimeId, localSystemLastVolumeChangeTime));
		return readParametres;
	}
	/**
	 * Zwraca zapytanie sql zliczające wszystkie towary z LastUpdate>=localSystemLastVolumeChangeTime
	 * @return sql
	 */
	private static String getCountSelectSindLastUpdate() {
		// Counts products of every type and state, including inactive ones.
		String sqlCommand = "Select Count(*) as Ile " +
		"From Product Where "+
		"LastUpdate"+
		">=:LastUpdate"
		;
		return sqlCommand;
	}

	/**
	 * Metoda zlicza wszystkie towary z LastUpdate>=localSystemLastVolumeChangeTime
	 * @param resource
	 * @param localSystemLastVolumeChangeTime -czas zmiany
	 * @return - ilość rekordów
	 * @throws EDbControllerException
	 */
	static int productCountSinceLastUpdate(ISqlDbResource resource,IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{

		// The description is read before the try so the error messages can include it; the
		// original exceptions are not attached to the ones thrown.
		String resourceDescription = resource.getDbControllerDescription();
		try{

			int count = TSqlDbNamedFactory.readStructWithRowConv(
					resource,
					getCountSelectSindLastUpdate(),
					TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", localSystemLastVolumeChangeTime),
					TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"),
					"",
					true).getFieldIntegerValue("Count");
			return count;
		}
		catch (UdrException e)
		{
			throw new EDbControllerException("[TDbLibProduct:productCountSinceLastUpdate]"+resourceDescription+"Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci produktow w bazie");
		}
		catch (ESqlDbException e)
		{
			throw new EDbControllerException("[TDbLibProduct:productCountSinceLastUpdate]"+resourceDescription+"Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci produktow w bazie");
		}
		finally {
			resource.release();
		}
	}

	private static String deleteExtQuery() {
		// There is no WHERE clause, so every product is deactivated and gets a new LastUpdate.
		String sqlString = "UPDATE Product SET  IsActive=0,LastUpdate=getdate() ";
		return sqlString;
	}

	private static String deleteRelatedBarcode() {
		// Deletes the barcodes of all inactive products, including ones deactivated earlier.
		String sqlString = "DELETE FROM barcode where barcode.productid in (select productid from product where product.isactive=0)";
		return sqlString;
	}

	private static String deleteBarcodeByCodeAndProductIdQuery() {
		// Removes one code from one product only.
		String sqlString = "DELETE FROM Barcode WHERE " +
		"Code=:Code" +
		" and ProductId=:ProductId ";
		return sqlString;
	}

    private static ArrayList<ISqlDbStatementNamedParam> addParams(UdrStruct ds,
                                                                  boolean external, ISqlDbResource dbRes,
                                                                  UdrIdentifier vrId, UdrIdentifier unId, UdrIdentifier pgId, IUdrIdFactory idFactory) throws ESqlDbException {
        // Builds the named parameters shared by the product inserts and updates, converting struct
        // fields to column values and filling defaults for optional fields. With external=false
        // the VAT, unit and group identifiers come from the struct. With external=true, any of
        // them passed as null is resolved from its external id, and price-modify levels 0 and 1
        // are swapped.
        ArrayList ret = new ArrayList();
        try {
            int isActive = 1;
            // IsDeleted is the inverse of the IsActive column: true gives 0, and false or absent
            // gives 1.
            if (ds.hasField("IsDeleted")) {
                isActive = ds.getFieldBooleanValue("IsDeleted") ? 0 : 1;
            }
            ret.add(TSqlDbNamedFactory.createParam("IsActive", isActive));
            ret.add(TSqlDbNamedFactory.createParam("Name", ds.getFieldStringValue("Name")));
            if (external) {
                try {
                    if (vrId == null) {
                        // The lookups run on the same resource without releasing it, and their
                        // EDbControllerException is rewrapped as ESqlDbException.
                        UdrStruct vat = TDbLibVatRate.dataExchangeVatRateReadExternal(ds.getFieldStringValue("VatRateExtId"), dbRes, false);
                        vrId = vat.getFieldIdentifierValue("VatRateId");
                    }
                    if (unId == null) {
                        UdrStruct unit = TDbLibUnitName.dataExchangeUnitNameReadExternal(ds.getFieldStringValue("UnitNameExtId"), dbRes, false);
                        unId = unit.getFieldIdentifierValue("UnitNameId");
                    }
                    if (pgId == null) {
                        UdrStruct group = TDbLibProductGroup.dataExchangeProductGroupReadExternal(ds.getFieldStringValue("ProductGroupExtId"), dbRes, false);
                        pgId = group.getFieldIdentifierValue("ProductGroupId");
                    }
                    // In the external branch the ids are converted with the central factory rather
                    // than idFactory.
                    ret.add(TSqlDbNamedFactory.createParam("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(vrId)));
                    ret.add(TSqlDbNamedFactory.createParam("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(unId)));
                    ret.add(TSqlDbNamedFactory.createParam("GroupId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(pgId)));
                } catch (EDbControllerException e) {
                    throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes) " + e.getMessage(), e);
                } catch (ESqlDbException e) {
                    throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes) " + e.getMessage(), e);
                }
            } else {
                ret.add(TSqlDbNamedFactory.createParam("VatRateId", idFactory.getIntFromId(ds.getFieldIdentifierValue("VatRateId"))));
                ret.add(TSqlDbNamedFactory.createParam("UnitNameId", idFactory.getIntFromId(ds.getFieldIdentifierValue("UnitNameId"))));
                ret.add(TSqlDbNamedFactory.createParam("GroupId", idFactory.getIntFromId(ds.getFieldIdentifierValue("ProductGroupId"))));
            }
            // Column Price1 takes struct field Price1Brutto, Price2 takes Price2Netto, and Price3
            // to Price5 take their Brutto fields, the same names the converters produce on read.
            ret.add(TSqlDbNamedFactory.createParam("Price1", ds.getFieldBigDecimalValue("Price1Brutto")));
            ret.add(TSqlDbNamedFactory.createParam("Price2", ds.getFieldBigDecimalValue("Price2Netto")));
            ret.add(TSqlDbNamedFactory.createParam("Price3", ds.getFieldBigDecimalValue("Price3Brutto")));
            ret.add(TSqlDbNamedFactory.createParam("Price4", ds.getFieldBigDecimalValue("Price4Brutto")));
            ret.add(TSqlDbNamedFactory.createParam("Price5", ds.getFieldBigDecimalValue("Price5Brutto")));
            // A missing difference type is bound as a typed INTEGER null rather than 0.
            if (ds.hasField("MarginDiffType")) {
                ret.add(TSqlDbNamedFactory.createParam("MarginDiffType", ds.getFieldIntegerValue("MarginDiffType")));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("MarginDiffType", ParamType.INTEGER));
            }
            if (ds.hasField("SellPriceDiffType")) {
                ret.add(TSqlDbNamedFactory.createParam("SellPriceDiffType", ds.getFieldIntegerValue("SellPriceDiffType")));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("SellPriceDiffType", ParamType.INTEGER));
            }
            if (ds.hasField("BuyPriceDiffType")) {
                ret.add(TSqlDbNamedFactory.createParam("BuyPriceDiffType", ds.getFieldIntegerValue("BuyPriceDiffType")));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("BuyPriceDiffType", ParamType.INTEGER));
            }
            ret.add(TSqlDbNamedFactory.createParam("Desc1", ds.getFieldStringValue("Desc1")));
            ret.add(TSqlDbNamedFactory.createParam("Desc2", ds.getFieldStringValue("Desc2")));
            ret.add(TSqlDbNamedFactory.createParam("Desc3", ds.getFieldStringValue("Desc3")));
            ret.add(TSqlDbNamedFactory.createParam("Desc4", ds.getFieldStringValue("Desc4")));
            ret.add(TSqlDbNamedFactory.createParam("Index", ds.getFieldStringValue("Index")));
            ret.add(TSqlDbNamedFactory.createParam("IndexAdd", ds.getFieldStringValue("IndexAdd")));
            ret.add(TSqlDbNamedFactory.createParam("CKU", ds.getFieldStringValue("CKU")));
            // A missing field or a Java null identifier binds NULL; otherwise the identifier is
            // converted with idFactory.
            if (ds.hasField("ProducerId") && ds.getFieldIdentifierValue("ProducerId") != null) {
                ret.add(TSqlDbNamedFactory.createParam("ProducerId", idFactory.getIntFromId(ds.getFieldIdentifierValue("ProducerId"))));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("ProducerId", ParamType.INTEGER));
            }
            if (ds.hasField("ArtId") && ds.getFieldIdentifierValue("ArtId") != null) {
                ret.add(TSqlDbNamedFactory.createParam("ArtId", idFactory.getIntFromId(ds.getFieldIdentifierValue("ArtId"))));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("ArtId", ParamType.INTEGER));
            }

            if (ds.hasField("CategoryGroupId") && ds.getFieldIdentifierValue("CategoryGroupId") != null) {
                ret.add(TSqlDbNamedFactory.createParam("CategoryGroupId", idFactory.getIntFromId(ds.getFieldIdentifierValue("CategoryGroupId"))));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("CategoryGroupId", ParamType.INTEGER));
            }

            if (ds.hasField("ArticleType")){
                ret.add(TSqlDbNamedFactory.createParam("ArticleType", ds.getFieldIntegerValue("ArticleType")));
            } else {
                // ArticleType defaults to 0, ProdArtCount to 0 and PriceMin to zero when their
                // fields are absent.
                ret.add(TSqlDbNamedFactory.createParam("ArticleType", 0));
            }

            if (ds.hasField("ProdArtCount")){
                ret.add(TSqlDbNamedFactory.createParam("ProdArtCount", ds.getFieldIntegerValue("ProdArtCount")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("ProdArtCount", 0));
            }

            if (ds.hasField("PriceMinBrutto")){
                ret.add(TSqlDbNamedFactory.createParam("PriceMin", ds.getFieldBigDecimalValue("PriceMinBrutto")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("PriceMin", BigDecimal.ZERO));
            }
            
            // ProductType comes from the struct field Type, which is the name the converters use.
            ret.add(TSqlDbNamedFactory.createParam("ProductType", ds.getFieldIntegerValue("Type")));
            if (external) {
                // dla danych zewnetrznych poziomy 0 i 1 sa zamienione
                int priceModifyLevel = ds.getFieldIntegerValue("PriceModifyLevel");
                // External level 0 is stored as 1, and 1 as 0; other values, such as 2, pass
                // through unchanged.
                if (priceModifyLevel == 0) {
                    priceModifyLevel = 1;
                } else if (priceModifyLevel == 1) {
                    priceModifyLevel = 0;
                }
                ret.add(TSqlDbNamedFactory.createParam("PriceModifyLevel", new Integer(priceModifyLevel)));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("PriceModifyLevel", ds.getFieldIntegerValue("PriceModifyLevel")));
            }
            ret.add(TSqlDbNamedFactory.createParam("PKWIU", ds.getFieldStringValue("PKWIU")));
            ret.add(TSqlDbNamedFactory.createParam("IsExisable", ds.getFieldIntegerValue("IsExisable")));
            if (ds.hasField("IsSeparateFiscalPrinter")) {
                ret.add(TSqlDbNamedFactory.createParam("AdditionalFiscalPrinter", ds.getFieldIntegerValue("IsSeparateFiscalPrinter")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("AdditionalFiscalPrinter", 0));
            }

            if (ds.hasField("KitchenPrinterNumber")) {
                ret.add(TSqlDbNamedFactory.createParam("KitchenPrinterNumber", ds.getFieldIntegerValue("KitchenPrinterNumber")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("KitchenPrinterNumber", 0));
            }
            if (ds.hasField("AbbrevName")) {
                ret.add(TSqlDbNamedFactory.createParam("AbbrevName", ds.getFieldStringValue("AbbrevName")));
            } else {
                // A missing AbbrevName or ExternalId becomes an empty string, not NULL.
                ret.add(TSqlDbNamedFactory.createParam("AbbrevName", ""));
            }
            if (ds.hasField("ExternalId")) {
                ret.add(TSqlDbNamedFactory.createParam("ExternalId", ds.getFieldStringValue("ExternalId")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("ExternalId", ""));
            }

            // Boolean flags are stored as 1 or 0, with 0 when the field is absent.
            if(ds.hasField("IsQuantityRequired")){
            	 if(ds.getFieldBooleanValue("IsQuantityRequired")) {
                 	ret.add(TSqlDbNamedFactory.createParam("QuantityRequired", new Integer(1)));
                 } else {
                 	ret.add(TSqlDbNamedFactory.createParam("QuantityRequired", new Integer(0)));
                 }
            } else {
             ret.add(TSqlDbNamedFactory.createParam("QuantityRequired", new Integer(0)));
            }

            if(ds.hasField("IsWeightRequired")){
            	if(ds.getFieldBooleanValue("IsWeightRequired")) {
            		ret.add(TSqlDbNamedFactory.createParam("WeightRequired", new Integer(1)));
            	} else {
                	ret.add(TSqlDbNamedFactory.createParam("WeightRequired", new Integer(0)));
                }
            } else {
            	ret.add(TSqlDbNamedFactory.createParam("WeightRequired", new Integer(0)));
            }

            if(ds.hasField("CustomerAge")){
                 ret.add(TSqlDbNamedFactory.createParam("CustomerAge", ds.getFieldIntegerValue("CustomerAge")));
            } else {
                 ret.add(TSqlDbNamedFactory.createParam("CustomerAge", new Integer(0)));
            }

            if(ds.hasField("IsBox")){
                 if(ds.getFieldBooleanValue("IsBox")) {
                     ret.add(TSqlDbNamedFactory.createParam("IsBox", new Integer(1)));
                 } else {
                    ret.add(TSqlDbNamedFactory.createParam("IsBox", new Integer(0)));
                 }
            } else {
             ret.add(TSqlDbNamedFactory.createParam("IsBox", new Integer(0)));
            }

            if (ds.hasField("FormulaTemplateId") && ds.getFieldIdentifierValue("FormulaTemplateId") != null) {
                ret.add(TSqlDbNamedFactory.createParam("FormulaTemplateId", idFactory.getIntFromId(ds.getFieldIdentifierValue("FormulaTemplateId"))));
            } else {
                ret.add(TSqlDbNamedFactory.createNullParam("FormulaTemplateId", ParamType.INTEGER));
            }

            if(ds.hasField("LotControl")){
                 if(ds.getFieldBooleanValue("LotControl")) {
                     ret.add(TSqlDbNamedFactory.createParam("LotControl", new Integer(1)));
                 } else {
                    ret.add(TSqlDbNamedFactory.createParam("LotControl", new Integer(0)));
                 }
            } else {
             ret.add(TSqlDbNamedFactory.createParam("LotControl", new Integer(0)));
            }

            if(ds.hasField("SerialNumberRequired")){
                 if(ds.getFieldBooleanValue("SerialNumberRequired")) {
                     ret.add(TSqlDbNamedFactory.createParam("SerialNumberRequired", new Integer(1)));
                 } else {
                    ret.add(TSqlDbNamedFactory.createParam("SerialNumberRequired", new Integer(0)));
                 }
            } else {
             ret.add(TSqlDbNamedFactory.createParam("SerialNumberRequired", new Integer(0)));
            }

            // MonthLimit is produced by DbFactory.getParam from the struct field named by
            // KK20DatabaseDefinition.
            ret.add(DbFactory.getParam(ds, KK20DatabaseDefinition.Product.MONTH_LIMIT_FIELD, null));

            return ret;
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes)   " + e.getMessage(), e);
        }
    }

    private static String insertProductWithIdQuery() {
        // Explicit-id insert used by the data-exchange writers. It writes a narrower column set
        // than insertProductQuery, and Creation and LastUpdate come from the server clock.
        String query = "INSERT INTO Product(IsActive, Name,  VatRateId ,UnitNameId,GroupId ,Price1, Price2, Price3,Price4,Price5, ProductType , PriceModifyLevel,Pkwiu, IsExisable, AdditionalFiscalPrinter,KitchenPrinterNumber, AbbrevName,MarginDifferenceType,BuyPriceDifferenceType,SellPriceDifferenceType,Desc1,Desc2,Desc3,Desc4,CKU,idx,IndexAdd,ProducerId,ProductId,Creation,LastUpdate"
                                    +",QuantityRequired,WeightRequired,CustomerAge";
        query += " ) "
                + "VALUES (:IsActive,:Name,:VatRateId,:UnitNameId,:GroupId,:Price1,:Price2,:Price3,:Price4,:Price5,:ProductType,:PriceModifyLevel,:Pkwiu,:IsExisable,:AdditionalFiscalPrinter,:KitchenPrinterNumber,:AbbrevName,:MarginDiffType,:BuyPriceDiffType,:SellPriceDiffType,:Desc1,:Desc2,:Desc3,:Desc4,:CKU,:Index,:IndexAdd,:ProducerId,:ProductId,getDate(),getDate()";
        query += ",:QuantityRequired,:WeightRequired,:CustomerAge";
        query += ")";
        return query;

    }

    private static String updateProductWithIdQuery() {
        // Update for the data-exchange writers: sets ExternalId and the core fields, with
        // LastUpdate from the server.
        String query = "UPDATE Product SET  IsActive=:IsActive,Name=:Name,VatRateId =:VatRateId ,UnitNameId=:UnitNameId, GroupId=:GroupId "
                + ",Price1=:Price1, Price2=:Price2, Price3=:Price3,Price4=:Price4,Price5=:Price5, ProductType=:ProductType , PriceModifyLevel=:PriceModifyLevel,Pkwiu=:Pkwiu, IsExisable=:IsExisable, AdditionalFiscalPrinter=:AdditionalFiscalPrinter,KitchenPrinterNumber=:KitchenPrinterNumber, AbbrevName=:AbbrevName,MarginDifferenceType=:MarginDiffType,BuyPriceDifferenceType=:BuyPriceDiffType,SellPriceDifferenceType=:SellPriceDiffType "
                + ",LastUpdate=getdate() , ExternalId =:ExternalId,Desc1=:Desc1,Desc2=:Desc2,Desc3=:Desc3,Desc4=:Desc4,CKU=:CKU,"
                + "Idx=:Index,IndexAdd=:IndexAdd,ProducerId=:ProducerId";
        query += ",QuantityRequired=:QuantityRequired,WeightRequired=:WeightRequired,CustomerAge=:CustomerAge";
        query += " WHERE ProductId=:ProductId";
        return query;
    }

    private static String updateProductPriceExtIdQuery() {
        // Prices are set on every active product with the given ExternalId, and LastUpdate is not
        // changed.
        String sql = "UPDATE " + "Product" + " SET Price1=:Price1, Price2=:Price2, Price3=:Price3, Price4=:Price4,Price5=:Price5 "
                + " WHERE ExternalId=:ExternalId and " + "IsActive" + "=1 ";
        return sql;
    }

    private static String deleteCategoryValueProductQuery() {
        // Removes a single product-to-value link; used by dataExchangeProductCategoryDelete.
        return "DELETE ProductCategoryValue WHERE CategoryValueId=:CategoryValueId and ProductId=:ProductId";
    }

    private static String insertProductCategoryValueQuery() {
        return "INSERT INTO  ProductCategoryValue(CategoryValueId,ProductId) VALUES(:CategoryValueId,:ProductId)";
    }

    private static String deleteProductIdCategoryValueQuery() {
        // Run before re-inserting a link, so dataExchangeProductCategoryAdd never leaves two
        // identical links.
        return "Delete  ProductCategoryValue where CategoryValueId=:CategoryValueId  and ProductId =:ProductId ";
    }

    private static String setLastUpdate() {
        // Moves LastUpdate to server time without other changes.
        String query = "update " + "Product" + " set " + "LastUpdate" + "=getdate()"
                + " where " + "ProductId" + "=:ProductId";
        return query;
    }



    public static UdrClosableIterator readProductsPricesWithVatId(List<UdrIdentifier> productsIds, ISqlDbResource resConnection,
            IUdrIdFactory idFactory, boolean closeDbResource) throws UdrException, ESqlDbException {
        try {
            // Ids are written into the SQL as integers from idFactory, and the trailing comma is
            // cut before the list is closed. Example: ids 3 and 8 give "IN(3,8)".
            String sql = "SELECT ProductId,VatRateId,Price1,Price2,Price3,Price4,Price5 FROM Product WHERE ProductId IN(";
            for (int i = 0; i < productsIds.size(); i++) {
                sql = sql + idFactory.getIntFromId(productsIds.get(i)) + ",";
            }
            sql = sql.substring(0, sql.length() - 1);
            sql = sql + ")";
            ArrayList fv = new ArrayList();
            // The field definitions map the Price columns to Price1Brutto, Price2Netto and so on,
            // the names writeProductPricesWithVatId reads, so a table read here can be written
            // back directly.
            fv.add(DbFactory.getFieldDefinition("ProductId", ParamType.INTEGER, FieldType.IDENTIFIER));
            fv.add(DbFactory.getFieldDefinition("VatRateId", ParamType.INTEGER, FieldType.IDENTIFIER));

            fv.add(DbFactory.getFieldDefinition("Price1", "Price1Brutto", ParamType.NUMBER, FieldType.BIGDECIMAL));
            fv.add(DbFactory.getFieldDefinition("Price2", "Price2Netto", ParamType.NUMBER, FieldType.BIGDECIMAL));
            fv.add(DbFactory.getFieldDefinition("Price3", "Price3Brutto", ParamType.NUMBER, FieldType.BIGDECIMAL));
            fv.add(DbFactory.getFieldDefinition("Price4", "Price4Brutto", ParamType.NUMBER, FieldType.BIGDECIMAL));
            fv.add(DbFactory.getFieldDefinition("Price5", "Price5Brutto", ParamType.NUMBER, FieldType.BIGDECIMAL));

            return TSqlDbFactory.readIteratorWithRowConv(resConnection, sql, new ArrayList<ISqlDbStatementNamedParam>(),
                    DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fv, idFactory), closeDbResource);
        } finally {
            if (closeDbResource) {
                resConnection.release();
            }
        }
    }

    public static void writeProductsPricesWithVatId(UdrTable products, ISqlDbResource resConnection, IUdrIdFactory idFactory, boolean closeDbResource) throws ESqlDbException {
        try {
            // All rows go through one transaction. Each row write passes false so the connection
            // stays open, and any failure rolls back the whole batch.
            locStartTransaction(resConnection);
            for (int i = 0; i < products.getCount(); i++) {
                writeProductPricesWithVatId((UdrStruct) products.getValue(i), resConnection, idFactory, false);
            }
            locCommitTransaction(resConnection);
        } catch (EDbNoneTransactionException e) {
            //Roolbacj - przywracanie do stanu sprzed rozpoczeia transakcji
            locRollbackTransaction(resConnection);
            e.printStackTrace();
            throw new ESqlDbException("Bład przy otwieraniu transakcji", e);
        } catch (IndexOutOfBoundsException e) {
            locRollbackTransaction(resConnection);
            e.printStackTrace();
            throw new ESqlDbException("Bład przy odczycie danych z udrtable", e);
        } catch (UdrException e) {
            locRollbackTransaction(resConnection);
            e.printStackTrace();
            throw new ESqlDbException("Bład struktury danych", e);
        } catch (ESqlDbException e) {
            locRollbackTransaction(resConnection);
            e.printStackTrace();
            throw new ESqlDbException("Bład bazodanowy", e);
        } finally {
            if (closeDbResource) {
                resConnection.release();
            }
        }
    }

    public static void writeProductPricesWithVatId(final UdrStruct productStruct, final ISqlDbResource sqlDbResource, final IUdrIdFactory pAddParamIdFactory, final boolean pOpenIfClosed) throws UdrException, ESqlDbException {
        try {
            // Updates the VAT and five prices of one product and stamps LastUpdate. No transaction
            // is opened, and pOpenIfClosed serves as the release flag both for the write and in
            // finally.
            String lSqlProductWrite = "UPDATE Product SET "
                    + "VatRateId=:VatRateId,"
                    + "Price1=:Price1,"
                    + "Price2=:Price2,"
                    + "Price3=:Price3,"
                    + "Price4=:Price4,"
                    + "Price5=:Price5,"
                    + "LastUpdate=getDate() WHERE ProductId=:ProductId";
            final ArrayList lSqlParams = TSqlDbNamedFactory.createEmptyParamList();
            lSqlParams.add(TSqlDbNamedFactory.createParam("VatRateId", pAddParamIdFactory.getIntFromId(productStruct.getFieldIdentifierValue("VatRateId"))));
            lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId", pAddParamIdFactory.getIntFromId(productStruct.getFieldIdentifierValue("ProductId"))));
            lSqlParams.add(TSqlDbNamedFactory.createParam("Price1", productStruct.getFieldBigDecimalValue("Price1Brutto")));
            lSqlParams.add(TSqlDbNamedFactory.createParam("Price2", productStruct.getFieldBigDecimalValue("Price2Netto")));
            lSqlParams.add(TSqlDbNamedFactory.createParam("Price3", productStruct.getFieldBigDecimalValue("Price3Brutto")));
            lSqlParams.add(TSqlDbNamedFactory.createParam("Price4", productStruct.getFieldBigDecimalValue("Price4Brutto")));
            lSqlParams.add(TSqlDbNamedFactory.createParam("Price5", productStruct.getFieldBigDecimalValue("Price5Brutto")));
            TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite, lSqlParams, "", pOpenIfClosed);
        } finally {
            if (pOpenIfClosed) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * <p>writes one product data</p>
     * <p>runs in its own transaction, committed on success and rolled back on failure</p>
     *
     * @throws EDataExchangeException
     */
    public static void dataExchangeProductWrite(final UdrStruct productStruct, final ISqlDbResource sqlDbResource,
            final String userSid, final Map<Integer, TProductRecForMap> pProductMap, final UdrIdentifier controllerId, final UdrIdentifier groupId, final UdrIdentifier ownerId, final IUdrIdFactory idFactory, final boolean pOpenIfClosed
    ) throws EDataExchangeException {
        // pProductMap holds the products already known on this side, keyed by the incoming integer
        // ProductId, together with their barcodes. A product missing from it is inserted under
        // that same id, and one present is updated. The map is changed in place, so later calls in
        // the same run see the new product and its barcodes.
        ArrayList lSqlParams = new ArrayList<>();
        try {
            boolean lProductIsIncludedInProductsMap = false;
            UdrIdentifier lProductId = null;
            int lProductIdFromWS;
            /*
            Starting transaction
             */
            locStartTransaction(sqlDbResource);

            try {
                //editing Product data
                lProductIdFromWS = productStruct.getFieldIntegerValue("ProductId");

                if (pProductMap.containsKey(lProductIdFromWS)) {
                    lProductId = pProductMap.get(lProductIdFromWS).getId();
                    lProductIsIncludedInProductsMap = true;
                }

                // controllerId, groupId and ownerId fill addParams' VAT, unit and group slots in
                // that order; any of them that is null is resolved from the struct's external ids.
                if (!lProductIsIncludedInProductsMap) {
                    //Inserting new product

                    lSqlParams = addParams(productStruct, true,
                            sqlDbResource, controllerId, groupId, ownerId, idFactory);
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId", lProductIdFromWS));

                    String lSqlProductWrite = "";
                    // SQL Server needs IDENTITY_INSERT to accept the explicit ProductId; other
                    // engines get the plain insert.
                    if (sqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        lSqlProductWrite = "SET IDENTITY_INSERT product ON;";
                    }

                    lSqlProductWrite += insertProductWithIdQuery();
                    TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite, lSqlParams, "", false);

                    lProductId = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(lProductIdFromWS);
                    TProductRecForMap lProductRecForMap = new TProductRecForMap(lProductId);
                    // Recording the product now lets the barcode step below, and later calls,
                    // treat it as known.
                    pProductMap.put(lProductIdFromWS, lProductRecForMap);

                    //correcting SEQUENCE to exclude errors in POSTGRESQL
                    try {
                        // On PostgreSQL the sequence is moved to the highest ProductId, so the
                        // next generated id is above the ids inserted explicitly. A failure here
                        // is ignored.
                        if (sqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                            TSqlDbNamedFactory.write(sqlDbResource,
                                    "SELECT pg_catalog.setval('product_productid_seq', "
                                    + "(select max(productId) from product), true);",
                                    TSqlDbNamedFactory.createEmptyParamList(), "", false);
                        }
                    } catch (ESqlDbException e) {
                    }
                } else {
                    //editing existing product

                    productReadById(idFactory, lProductId, sqlDbResource, idFactory, false);

                    // The productReadById result just before this is not used. A failure there
                    // throws EDbControllerException, which the outer handler turns into a
                    // rollback, so the update runs only for a product that reads back.
                    lSqlParams = addParams(productStruct, true,
                            sqlDbResource, controllerId, groupId, ownerId, idFactory);
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId", lProductIdFromWS));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));

                    if (productStruct.hasField("MarginDiffType")) {
                        lSqlParams.add(TSqlDbNamedFactory.createParam("MarginDiffType",
                                productStruct.getFieldIntegerValue("MarginDiffType")));
                    }
                    if (productStruct.hasField("SellPriceDiffType")) {
                        lSqlParams.add(TSqlDbNamedFactory.createParam("SellPriceDiffType",
                                productStruct.getFieldIntegerValue("SellPriceDiffType")));
                    }
                    if (productStruct.hasField("BuyPriceDiffType")) {
                        lSqlParams.add(TSqlDbNamedFactory.createParam("BuyPriceDiffType",
                                productStruct.getFieldIntegerValue("BuyPriceDiffType")));
                    }

                    String lSqlProductWrite = updateProductWithIdQuery();
                    TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite, lSqlParams, "", false);

                }
            } catch (final UdrException e) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
            } catch (final ESqlDbException e) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
            }

            //saving package id
            try {
                // A PackageExtId that resolves links the package, while one that cannot be read
                // clears the link. Without the field, an existing product's link is cleared and a
                // new product keeps its default.
                if (productStruct.hasField("PackageExtId")) {
                    UdrStruct lPackageProductStruct = null;
                    try {
                        lPackageProductStruct = productReadByExtId(
                                productStruct.getFieldStringValue("PackageExtId"),
                                sqlDbResource, false);

                    } catch (ESqlDbException e) {
                        //Nothing happens
                    }
                    String lSqlProductWrite;
                    if (lPackageProductStruct != null) {
                        lSqlParams = new ArrayList<>();
                        lSqlParams.add(TSqlDbNamedFactory.createParam("PackageId",
                                JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
                                        lPackageProductStruct.getFieldIdentifierValue("ProductId"))));
                        lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId",
                                JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));

                        lSqlProductWrite = updateProductPackageId();
                        TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite, lSqlParams, "", false);

                    } else {
                        lSqlProductWrite = updateNullProductPackageId();
                        TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite,
                                TSqlDbNamedFactory.createOneIntIdParamList("ProductId", lProductId,
                                        JCentralDbControllerFactory.getUdrIdFactory()), "", false);
                    }
                } else {
                    if (lProductIsIncludedInProductsMap) {
                        String lSqlProductWrite = updateNullProductPackageId();
                        TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite,
                                TSqlDbNamedFactory.createOneIntIdParamList("ProductId", lProductId, 
                                        JCentralDbControllerFactory.getUdrIdFactory()
                                ), "", false);
                    }
                }
            } catch (final UdrException e) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e);
            }

            // Only known products can already have barcodes; their cached codes and stored rows
            // are both cleared before the new list is inserted.
            if (lProductIsIncludedInProductsMap) {

                //clearing barcodes before adding new barcodes
                if (pProductMap.containsKey(lProductIdFromWS)) {
                    pProductMap.get(lProductIdFromWS).clearBarcodes();
                }

                //removing existing barcodes
                try {
                    lSqlParams = new ArrayList<>();
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));
                    String lbarcodeDeleteSql = deleteBarcodeByProductIdQuery();
                    TSqlDbNamedFactory.write(sqlDbResource, lbarcodeDeleteSql, lSqlParams, "", false);
                } catch (final UdrException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite - kasowanie istniejacych kodów" + e.getMessage(), e);
                }
            }

            //adding barcodes
            try {
                TProductRecForMap lProductRecForMap = null;

                if (pProductMap.containsKey(lProductIdFromWS)) {
                    lProductRecForMap = pProductMap.get(lProductIdFromWS);
                }

                final UdrTable lBarcodeTable = productStruct.getFieldTableValue("Barcodes");

                // Each barcode is inserted with IsDefault 0. PriceLevel and ProductName are
                // written only when both fields are present.
                for (int lBarcodeNo = 0; lBarcodeNo < lBarcodeTable.getCount(); ++lBarcodeNo) {
                    lSqlParams = new ArrayList<>();
                    final UdrStruct lBarcodeRec = (UdrStruct) lBarcodeTable.getValue(lBarcodeNo);
                    lSqlParams.add(TSqlDbNamedFactory.createParam("Code", lBarcodeRec.getFieldStringValue("Code")));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("Multiplier", lBarcodeRec.getFieldBigDecimalValue("Multiplier")));

                    String lBarcodeSql;
                    if (lBarcodeRec.hasField("Pricelevel") && lBarcodeRec.hasField("ProductName")) {
                        lSqlParams.add(TSqlDbNamedFactory.createParam("Pricelevel", lBarcodeRec.getFieldIntegerValue("Pricelevel")));
                        lSqlParams.add(TSqlDbNamedFactory.createParam("ProductName", lBarcodeRec.getFieldStringValue("ProductName")));
                        lBarcodeSql = insertBarcodeQuery(true);
                    } else {
                        lBarcodeSql = insertBarcodeQuery(false);
                    }
                    TSqlDbNamedFactory.write(sqlDbResource, lBarcodeSql, lSqlParams, "", false);
                    if (lProductRecForMap != null) {//adding not default barcode
                        // The cached code list is kept in step with the table, so
                        // dataExchangeProductBarcodeAdd can tell an insert from an update.
                        lProductRecForMap.addBarcode(lBarcodeRec.getFieldStringValue("Code"));
                    }
                }

                //marking default barcode
                if (productStruct.hasField("DefaultBarcode")) {
                    lSqlParams = new ArrayList<>();
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("Code", productStruct.getFieldStringValue("DefaultBarcode")));

                    String lBarcodeSql = updateDefaultBarcodeQuery();
                    TSqlDbNamedFactory.write(sqlDbResource, lBarcodeSql, lSqlParams, "", false);
                }

            } catch (final UdrException e) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite - dodanie kodu kreskowego" + e.getMessage(), e);
            }

            if (lProductIsIncludedInProductsMap) {
                // Existing products lose their category links before the new ones are inserted;
                // new products have none.
                String lSqlProductWrite = deleteProductCategoryValueQuery();
                TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite,
                        TSqlDbNamedFactory.createOneIntIdParamList(
                                "ProductId", lProductId,
                                JCentralDbControllerFactory.getUdrIdFactory()
                        ), "", false);
            }

            //Product categories
            if (productStruct.hasField("Categories")) {
                try {
                    final UdrTable lCategoryTable = productStruct.getFieldTableValue("Categories");
                    for (int lCategoryNo = 0; lCategoryNo < lCategoryTable.getCount(); ++lCategoryNo) {
                        lSqlParams = new ArrayList<>();
                        final UdrStruct lCategoryRec = (UdrStruct) lCategoryTable.getValue(lCategoryNo);
                        // Each link is resolved from its external category-value id on the same
                        // resource without releasing it.
                        final UdrStruct lCategoryValueStruct = TDbLibCategory.dataExchangeCategoryReadExternalCategoryValue(
                                lCategoryRec.getFieldStringValue("CategoryValueExtId"),
                                sqlDbResource, false);

                        lSqlParams.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
                                lCategoryValueStruct.getFieldIdentifierValue("CategoryValueId"))));
                        lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));

                        String lSqlProductWrite = insertProductCategoryValueQuery();
                        TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite, lSqlParams, "", false);
                    }
                } catch (final UdrException e) {
                    e.printStackTrace();
                    throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite Categories " + e.getMessage(), e);
                }
            }

            // One commit covers the product, package link, barcodes and categories.
            locCommitTransaction(sqlDbResource);
        } catch (final EDbNoneTransactionException e) {
            locRollbackTransaction(sqlDbResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
        } catch (final ESqlDbException e) {
            locRollbackTransaction(sqlDbResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
        } catch (final EDbControllerException e) {
            locRollbackTransaction(sqlDbResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
        } finally {
            /*
                Releasing the resource
             */
            if (pOpenIfClosed) {
                sqlDbResource.release();
            }
        }
    }

    public static void dataExchangeProductsWrite(List<UdrStruct> aProducts, ISqlDbResource aSqlResource, String aCompanyId,
                                                 Map<Integer, TProductRecForMap> aProductsMap, List<UdrIdentifier> aUnitNameIds, List<UdrIdentifier> aVatRateIds,
                                                 List<UdrIdentifier> aGroupIds, IUdrIdFactory aUdrIdFactory, boolean aRelease) throws EDataExchangeException {
        // Batch form of dataExchangeProductWrite: one transaction covers all products, so any
        // failure rolls back the whole batch. aVatRateIds, aUnitNameIds and aGroupIds run parallel
        // to aProducts, with entry i serving product i; null entries are resolved from external
        // ids by addParams.
        try {
            UdrIdentifier productId = null;
            boolean productExists = false;
            int productIntId = 0;
            locStartTransaction(aSqlResource);

            for (int i = 0; i < aProducts.size(); i++) {
                productExists = false;
                UdrStruct product = aProducts.get(i);
                ArrayList params = null;

                try {
                    productIntId = product.getFieldIntegerValue("ProductId");
                    if (aProductsMap.containsKey(productIntId)) {
                        productId = aProductsMap.get(productIntId).getId();
                        productExists = true;
                    }

                    if (productExists == false) {
                        params = addParams(product, true, aSqlResource, aVatRateIds.get(i), aUnitNameIds.get(i), aGroupIds.get(i), aUdrIdFactory);
                        params.add(TSqlDbNamedFactory.createParam("ProductId", productIntId));
                        String extension = "";
                        // IDENTITY_INSERT is prepended only for SQL Server.
                        if(aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                            extension = "SET IDENTITY_INSERT product ON;";
                        }
                        TSqlDbNamedFactory.write(aSqlResource, extension + insertProductWithIdQuery(), params, "", false);
                        productId = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(productIntId);

                        TProductRecForMap productRecForMap = new TProductRecForMap(productId);
                        aProductsMap.put(productIntId, productRecForMap);
                    } else {
                        // The read acts as an existence check, and its EDbControllerException
                        // rolls back the batch.
                        productReadById(aUdrIdFactory, productId, aSqlResource, aUdrIdFactory, false);
                        params = addParams(product, true, aSqlResource, aVatRateIds.get(i), aUnitNameIds.get(i), aGroupIds.get(i), aUdrIdFactory);
                        params.add(TSqlDbNamedFactory.createParam("ProductId", productIntId));
                        params.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));

                        if(product.hasField("MarginDiffType")) {
                            params.add(TSqlDbNamedFactory.createParam("MarginDiffType", product.getFieldIntegerValue("MarginDiffType")));
                        }
                        if(product.hasField("SellPriceDiffType")) {
                            params.add(TSqlDbNamedFactory.createParam("SellPriceDiffType", product.getFieldIntegerValue("SellPriceDiffType")));
                        }
                        if(product.hasField("BuyPriceDiffType")) {
                            params.add(TSqlDbNamedFactory.createParam("BuyPriceDiffType", product.getFieldIntegerValue("BuyPriceDiffType")));
                        }
                        TSqlDbNamedFactory.write(aSqlResource, updateProductWithIdQuery(), params, "", false);
                    }
                } catch (UdrException adrx) {
                    throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite " + adrx.getMessage(), adrx);
                } catch (ESqlDbException esdx) {
                    throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite " + esdx.getMessage(), esdx);
                }

                try {
                    // Same package rule as the single-product writer: a resolved ext id links the
                    // package, an unresolved one clears the link, and a missing field clears the
                    // link only for existing products.
                    if (product.hasField("PackageExtId")) {
                        UdrStruct packageProduct = null;
                        try {
                            packageProduct = productReadByExtId(product.getFieldStringValue("PackageExtId"), aSqlResource, false);
                        } catch (ESqlDbException esdx) {
                            packageProduct = null;
                        }
                        if (packageProduct != null) {
                            ArrayList packageParams = new ArrayList<>();
                            packageParams.add(TSqlDbNamedFactory.createParam("PackageId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(packageProduct.getFieldIdentifierValue("ProductId"))));
                            packageParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));
                            TSqlDbNamedFactory.write(aSqlResource, updateProductPackageId(), packageParams, "", false);
                        } else {
                            TSqlDbNamedFactory.write(aSqlResource, updateNullProductPackageId(), TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, JCentralDbControllerFactory.getUdrIdFactory()), "", false);
                        }
                    } else if (productExists) {
                        TSqlDbNamedFactory.write(aSqlResource, updateNullProductPackageId(), TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, JCentralDbControllerFactory.getUdrIdFactory()), "", false);                        
                    }
                }catch (UdrException adrx) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + adrx.getMessage(), adrx);
                }

                // For a known product, the cached barcodes and stored rows are cleared before the
                // new ones are inserted.
                if (productExists) {
    //           products usuwamy barcody jesli byl iststniejacy kod.
                    if (aProductsMap.containsKey(productIntId)) {
                        aProductsMap.get(productIntId).clearBarcodes();
                    }
                    try {
                        ArrayList deleteBarcodeParams = new ArrayList<>();
                        deleteBarcodeParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));
                        TSqlDbNamedFactory.write(aSqlResource, deleteBarcodeByProductIdQuery(), deleteBarcodeParams, "", false);

                    } catch (UdrException adrx) {
                        throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite - kasowanie istniejacych kodów" + adrx.getMessage(),adrx);
                    }
                }
                try {
                    TProductRecForMap productForMap = null;
                    if (aProductsMap.containsKey(productIntId)) {
                        productForMap = aProductsMap.get(productIntId);
                    }
                    UdrTable barcodes = product.getFieldTableValue("Barcodes");
                    for (int j = 0; j < barcodes.getCount(); j++) {
                        ArrayList barcodeParams = new ArrayList<>();
                        UdrStruct barcode = (UdrStruct) barcodes.getValue(j);
                        barcodeParams.add(TSqlDbNamedFactory.createParam("Code", barcode.getFieldStringValue("Code")));
                        barcodeParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));
                        barcodeParams.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
                        barcodeParams.add(TSqlDbNamedFactory.createParam("Multiplier", barcode.getFieldBigDecimalValue("Multiplier")));

                        // PriceLevel and ProductName are written only when both fields exist;
                        // otherwise the short insert is used.
                        if(barcode.hasField("Pricelevel") && barcode.hasField("ProductName")) {
                            barcodeParams.add(TSqlDbNamedFactory.createParam("Pricelevel", barcode.getFieldIntegerValue("Pricelevel")));
                            barcodeParams.add(TSqlDbNamedFactory.createParam("ProductName", barcode.getFieldStringValue("ProductName")));                            
                            TSqlDbNamedFactory.write(aSqlResource, insertBarcodeQuery(true), barcodeParams, "", false);
                        } else {
                            TSqlDbNamedFactory.write(aSqlResource, insertBarcodeQuery(false), barcodeParams, "", false);
                        }
                        if (productForMap != null) {
                            productForMap.addBarcode(barcode.getFieldStringValue("Code"));
                        }
                    }
                    if(product.hasField("DefaultBarcode")) {
                        ArrayList defaultBarcodeParams = new ArrayList<>();
                        defaultBarcodeParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));
                        defaultBarcodeParams.add(TSqlDbNamedFactory.createParam("Code", product.getFieldStringValue("DefaultBarcode")));
                        TSqlDbNamedFactory.write(aSqlResource, updateDefaultBarcodeQuery(), defaultBarcodeParams, "", false);                        
                    }
                } catch (UdrException adrx) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite - dodanie kodu kreskowego" + adrx.getMessage(), adrx);
                }
                
                // Existing products lose their category links before the new ones go in.
                if(productExists) {
                    TSqlDbNamedFactory.write(aSqlResource, deleteProductCategoryValueQuery(),  TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, JCentralDbControllerFactory.getUdrIdFactory()), "", false);
                } 
                if (product.hasField("Categories")) {
                    try {
                        // Tabela CategorieTable ma jedna kolumne CategoryValueExtId z tabeli UdrStruct z tabeli UdrTable z tabeli UdrStruct product. 
                        UdrTable table = product.getFieldTableValue("Categories");
                        for (int j = 0; j < table.getCount(); j++) {
                            ArrayList categoryValueParams = new ArrayList<>();
                            UdrStruct struct = ((UdrStruct) table.getValue(j));
                            UdrStruct categoryValueSt = TDbLibCategory.dataExchangeCategoryReadExternalCategoryValue(struct.getFieldStringValue("CategoryValueExtId"),aSqlResource, false);
                            categoryValueParams.add(TSqlDbNamedFactory.createParam("CategoryValueId",JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(categoryValueSt.getFieldIdentifierValue("CategoryValueId"))));
                            categoryValueParams.add(TSqlDbNamedFactory.createParam("ProductId",JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));
                            TSqlDbNamedFactory.write(aSqlResource, insertProductCategoryValueQuery(), categoryValueParams, "", false);
                        }
                    } catch (UdrException esdx) {
                        esdx.printStackTrace();
                        throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite Categories " + esdx.getMessage(), esdx);
                    }
                }
            }
            try {
                // The sequence is adjusted once after the whole batch, and a failure here is
                // ignored.
                if(aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                    TSqlDbNamedFactory.write(aSqlResource, "SELECT pg_catalog.setval('product_productid_seq', (select max(productId) from product), true);",
                                             TSqlDbNamedFactory.createEmptyParamList(), "", false);
                }
            } catch(ESqlDbException ex) {
                // ustawienie sekwencji nie jest wymagane do zapisu
            }
            locCommitTransaction(aSqlResource);

        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
        }
        catch (ESqlDbException exSql) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.ProductWrite " + exSql.getMessage(), exSql);
        }
        catch (EDbControllerException EDX) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.ProductWrite " + EDX.getMessage(), EDX);
        }
        finally {
            if (aRelease == true) {
                aSqlResource.release();
            }
        }
    }

    private static String getUpdateProducer() {
        return "UPDATE Product SET ProducerId=:ProducerId,LastUpdate=getDate() WHERE ProductId=:ProductId";
    }

    private static String getClearProducer() {
        return "UPDATE Product SET ProducerId=NULL,LastUpdate=getDate() WHERE ProductId=:ProductId";
    }

    public static void updateProducerIdForProduct(UdrIdentifier aIdProducer, UdrIdentifier aIdProduct,
                                                  IUdrIdFactory udrIdFactory, ISqlDbResource aDataBase, boolean release)
            throws EDataExchangeException , UdrException, ESqlDbException {


        // No transaction. A missing or null-valued producer clears ProducerId and any other value
        // sets it; both paths bump LastUpdate.
        ISqlDbResource dataBase = null;
        ArrayList param;
        param = null;


        dataBase = aDataBase;
        try {
            param = new ArrayList<>();
            param.add(TSqlDbNamedFactory.createParam("ProductId",
                    udrIdFactory.getIntFromId(aIdProduct)));

            if ((aIdProducer != null) && !aIdProducer.isNull()) {
                param.add(TSqlDbNamedFactory.createParam("ProducerId",
                        udrIdFactory.getIntFromId(aIdProducer)));
                TSqlDbNamedFactory.write(dataBase, getUpdateProducer(),
                        param, "", false);
            }
            else {
                TSqlDbNamedFactory.write(dataBase, getClearProducer(),
                        param, "", false);
            }
        } finally {
            if (release) {
                dataBase.release();
            }
        }
    }

    /* Funckja służy do dodawania nie ustalonego towaru <towar nie ustalony>
     * z parametrami jak podano niżej.
     * return true gdy tak nie ustalony nie istnieje
     */

    public static boolean addNotDefinedProduct(ISqlDbResource aSqlResource, boolean aRelease) throws EDataExchangeException {

        // Creates the placeholder product with ProductId -1 when it does not exist yet.
        boolean isProductAddresed = true;

        try {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("ProductId",-1));

            // A successful probe means the placeholder already exists; an ESqlDbException from it
            // means it has to be created.
            TSqlDbNamedFactory.readStructWithRowConv(aSqlResource, getIsProduct(), params,
                        new TLastUpdateConverter(), "", false);
            isProductAddresed = false;
        } catch (ESqlDbException e) {
            // towar nie istnieje - zostanie dodany
        }
        // The early return still honours aRelease.
        if(isProductAddresed == false) {
            if (aRelease) {
                aSqlResource.release();
            }
            return false;
        }

        String SQLQuery;
        if(aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            // SQL Server form: variables hold the smallest group, unit and VAT ids, and
            // IDENTITY_INSERT allows the explicit -1. Other engines inline the same subqueries in
            // VALUES.
            SQLQuery = "declare @a int";
            SQLQuery = SQLQuery + " declare @b int";
            SQLQuery = SQLQuery + " declare @c int";
            SQLQuery = SQLQuery + " set @a = (Select Min(GroupId) from ProductGRoup)";
            SQLQuery = SQLQuery + " set @b = (select Min(UnitNameId) from UnitName)";
            SQLQuery = SQLQuery + " set @c = (select min(VatRateId) from vatrate)";
            SQLQuery = SQLQuery + " SET IDENTITY_INSERT product ON ";
            SQLQuery = SQLQuery + " insert into product(ProductId,IsActive,GroupId,UnitNameId,VatRateId,Name,Price1,ProductType,Creation,LastUpdate,AbbrevName,Price2,Price3,Price4,QuantityRequired,WeightRequired,Pkwiu,PriceModifyLevel,IsExisable,AdditionalFiscalPrinter,KitchenPrinterNumber,ExternalId,Tara,CustomerAge,MarginDifferenceType,SellPriceDifferenceType,BuyPriceDifferenceType,LotControl,SerialNumberRequired,MonthLimit)";
            // Values in column order: ProductId -1, IsActive 1, the three looked-up ids, the name,
            // Price1 0.0, ProductType 0 and the two server-time stamps, then twenty zeros for
            // AbbrevName through MonthLimit.
            SQLQuery = SQLQuery + "values(-1       ,1       ,";
            SQLQuery = SQLQuery + "@a,";
            SQLQuery = SQLQuery + "@b,";
            SQLQuery = SQLQuery + "@c,";
            SQLQuery = SQLQuery + "'";
            SQLQuery = SQLQuery + "<Towar nieustalony>',0.0,0,getDate(),getDate(),";
            SQLQuery = SQLQuery + "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)";
        } else {
            SQLQuery = "insert into product(ProductId,IsActive,GroupId,UnitNameId,VatRateId,Name,Price1,ProductType,Creation,LastUpdate,AbbrevName,Price2,Price3,Price4,QuantityRequired,WeightRequired,Pkwiu,PriceModifyLevel,IsExisable,AdditionalFiscalPrinter,KitchenPrinterNumber,ExternalId,Tara,CustomerAge,MarginDifferenceType,SellPriceDifferenceType,BuyPriceDifferenceType,LotControl,SerialNumberRequired,MonthLimit)" +
                "             values(-1       ,1       ,(Select Min(GroupId) from ProductGRoup),(select Min(UnitNameId) from UnitName),(select min(VatRateId) from vatrate),'<Towar nieustalony>',0.0,0,getDate(),getDate()," +
                "             0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)";
        }

        try {
            // The insert runs in its own transaction, and any failure rolls back and becomes
            // EDataExchangeException.
            locStartTransaction(aSqlResource);
            TSqlDbNamedFactory.write(aSqlResource, SQLQuery, new ArrayList<>(), "", false);
            locCommitTransaction(aSqlResource);
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
        }
        catch (ESqlDbException exSql) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", exSql);
        }
        catch (Exception ex) {
            locRollbackTransaction(aSqlResource);
            ex.printStackTrace();
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
        }
        finally {
            if (aRelease) {
                aSqlResource.release();
            }
        }
        return true;
    }

    public static void dataExchangeProductDelete(String aExternalId, ISqlDbResource aSqlResource, boolean aRelease, IUdrIdFactory udrIdFactory, String aUrnSystemTypeEndpoint) throws EDataExchangeException {
        try {
            // Soft-deletes the product with the given ExternalId. An unresolved id writes nothing
            // but still commits.
            locStartTransaction(aSqlResource);

            UdrStruct product = null;
            try {
                product = TDbLibProduct.productReadByExtId(aExternalId, aSqlResource, false);
            } catch (ESqlDbException esdx) {
                product = null;
            }
            if (product != null) {
                UdrIdentifier productId = product.getFieldIdentifierValue("ProductId");
                TSqlDbNamedFactory.write(aSqlResource, deleteQuery(), TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, JCentralDbControllerFactory.getUdrIdFactory()), "", false);
            }

            locCommitTransaction(aSqlResource);
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.productDeleteById", ex);
        }
        catch (ESqlDbException exSql) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.productDeleteById", exSql);
        }
        catch (Exception ex) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.productDeleteById", ex);
        }
        finally {
            if (aRelease == true) {
                aSqlResource.release();
            }
        }
    }

    public static void dataExchangeProductDeleteAll(ISqlDbResource aSqlResource, boolean aRelease) throws EDataExchangeException {
        try {
            // The order matters: products are deactivated first, so the barcode delete that
            // follows also removes the codes of the products just deactivated.
            locStartTransaction(aSqlResource);

            TSqlDbNamedFactory.write(aSqlResource, deleteExtQuery(), TSqlDbNamedFactory.createEmptyParamList(), "", false);
            TSqlDbNamedFactory.write(aSqlResource, deleteRelatedBarcode(), TSqlDbNamedFactory.createEmptyParamList(), "", false);
            locCommitTransaction(aSqlResource);
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.dataExchangeProductDeleteAll", ex);
        }catch (ESqlDbException ex) {
            locRollbackTransaction(aSqlResource);
            throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.dataExchangeProductDeleteAll", ex);
        }
        finally {
            if (aRelease == true) {
                aSqlResource.release();
            }
        }
    }

    static void dataExchangeTouchLastUpdate(ISqlDbResource aSqlResorce, UdrIdentifier aProductId, boolean aRelease) throws ESqlDbException {
        try {
            // Moves LastUpdate to server time so readers filtering by it see a barcode change.
            // aRelease is passed to the write and also checked in finally.
            ArrayList arg = TSqlDbNamedFactory.createOneIntIdParamList("ProductId", aProductId, JCentralDbControllerFactory.getUdrIdFactory());
            TSqlDbNamedFactory.write(aSqlResorce, setLastUpdate(), arg, "", aRelease);
        } finally {
            if(aRelease) {
              aSqlResorce.release();
            }
        }
    }
	@SuppressWarnings("deprecation")
	public static void dataExchangeProductBarcodeAdd(UdrStruct act,
	        Map<Integer, TProductRecForMap> allProductsMap, ISqlDbResource connection, boolean mustClose)
	        throws EDataExchangeException {
		try {
			// Adds or updates one barcode of a product given by external id, in its own
			// transaction. The product must read back and also be present in allProductsMap;
			// otherwise an ESqlDbException rolls back.
			locStartTransaction(connection);
			try {
				ArrayList params = new ArrayList<>();
				ArrayList updateParams = new ArrayList<>();
				params.add(TSqlDbNamedFactory.createParam("Code", act.getFieldStringValue("Code")));
				UdrIdentifier Id = null;
				String productExt = act.getFieldStringValue("ProductExtId");
				UdrStruct extProduct = productReadByExtId(productExt, connection, false);
				Integer productKey = null;
				// The lookup key is the int ProductId of the stored product, which is how
				// allProductsMap is keyed.
				if (extProduct != null)
					productKey = JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(extProduct.getFieldIdentifierValue("ProductId"));
				if (productKey != null && allProductsMap.containsKey(productKey))
					Id = allProductsMap.get(productKey).getId();
				if (Id == null)
					throw new ESqlDbException(
					        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd nie ma produktu o extId: "
					                + productExt);
				params.add(TSqlDbNamedFactory.createParam("ProductId",
				        JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(Id)));
				// IsDefault defaults to 0 when absent, and the same value and Multiplier go into
				// both parameter lists so that either statement can run.
				if (act.hasField("IsDefault")) {
					params.add(TSqlDbNamedFactory.createParam("IsDefault",
					        (act.getFieldBooleanValue("IsDefault")) ? 1 : 0));
					updateParams.add(TSqlDbNamedFactory.createParam("IsDefault",
					        (act.getFieldBooleanValue("IsDefault")) ? 1 : 0));
				} else {
					params.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
					updateParams.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
				}
				params.add(TSqlDbNamedFactory.createParam("Multiplier", act.getFieldBigDecimalValue("Multiplier")));
				updateParams.add(TSqlDbNamedFactory.createParam("Multiplier", act.getFieldBigDecimalValue("Multiplier")));
				updateParams.add(TSqlDbNamedFactory.createParam("Code", act.getFieldStringValue("Code")));
				String code = act.getFieldStringValue("Code");

				// If the product already has this barcode, only Multiplier and IsDefault are
				// updated through updateParams, which carry no ProductId.
				// Otherwise the row is inserted and the code is added to the in-memory product, so
				// a later call in the same run updates it instead of inserting a duplicate.
				if (allProductsMap.get(productKey).hasBarcode(code))
					TSqlDbNamedFactory.write(connection, updateBarcodeQuery(), updateParams, "", false);
				else {
					TSqlDbNamedFactory.write(connection, insertBarcodeQuery(false), params, "", false);
					allProductsMap.get(productKey).addBarcode(code);
				}
				// LastUpdate is bumped so the barcode change reaches readers filtering by it.
				dataExchangeTouchLastUpdate(connection, Id, false);
			} catch (ESqlDbException e) {
				locRollbackTransaction(connection);
				throw new EDataExchangeException(
				        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd", e);
			} catch (UdrException e) {
				locRollbackTransaction(connection);
				throw new EDataExchangeException(
				        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd " + e.getMessage(),
				        e);
			} catch (RuntimeException e) {
				locRollbackTransaction(connection);
				throw new EDataExchangeException(
				        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd " + e.getMessage(),
				        e);
			}
			// The commit runs only when the inner block finished without throwing; its catch
			// blocks have already rolled back.
			locCommitTransaction(connection);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd",
			        e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	/**
	 * Kasowanie kodów kreskowych
	 * 
	 * @param act
	 *            Dane, pola Code i ProductExtId wymagane
	 * @throws EDataExchangeException
	 */
	public static void dataExchangeProducBarcodeDelete(UdrStruct act, 
			ISqlDbResource connection, boolean mustClose)
	        throws EDataExchangeException {

		// No transaction: deletes one code from the product with the given external id and bumps
		// its LastUpdate. An unresolved product is skipped silently.
		try {
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("Code", act.getFieldStringValue("Code")));
			UdrStruct product = null;
			try {
				product = productReadByExtId(act.getFieldStringValue("ProductExtId"), connection, false);
			} catch (ESqlDbException e) {
				// brak produktu - nie ma czego kasować
			}
			if (product != null) {
				params.add(TSqlDbNamedFactory.createParam("ProductId",
				        JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(product.getFieldIdentifierValue("ProductId"))));
				TSqlDbNamedFactory.write(connection, deleteBarcodeByCodeAndProductIdQuery(), params, "", false);
				dataExchangeTouchLastUpdate(connection, product.getFieldIdentifierValue("ProductId"), false);
			}

		} catch (ESqlDbException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.BarcodeDelete " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.BarcodeDelete " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	public static void dataExchangeProductSetPrice(UdrStruct act, ISqlDbResource connection,
	        boolean mustClose) throws EDataExchangeException {
		try {
			// Prices are bound straight from fields Price1..Price5 of the action struct and
			// matched by ExternalId on active products only, with no LastUpdate change.
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("Price1", act.getFieldBigDecimalValue("Price1")));
			params.add(TSqlDbNamedFactory.createParam("Price2", act.getFieldBigDecimalValue("Price2")));
			params.add(TSqlDbNamedFactory.createParam("Price3", act.getFieldBigDecimalValue("Price3")));
			params.add(TSqlDbNamedFactory.createParam("Price4", act.getFieldBigDecimalValue("Price4")));
			params.add(TSqlDbNamedFactory.createParam("Price5", act.getFieldBigDecimalValue("Price5")));
			params.add(TSqlDbNamedFactory.createParam("ExternalId", act.getFieldStringValue("ProductExtId")));
			TSqlDbNamedFactory.write(connection, updateProductPriceExtIdQuery(), params, "", mustClose);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	@SuppressWarnings("deprecation")
	public static void dataExchangeProductCategoryAdd(UdrStruct act, ISqlDbResource connection,
	        boolean mustClose) throws EDataExchangeException {
		// No transaction: the link is deleted and then reinserted, so adding a category value that
		// is already linked leaves exactly one link.
		try {
			UdrStruct product = productReadByExtId(act.getFieldStringValue("ProductExtId"), connection,
			        false);
			ArrayList params = new ArrayList<>();
			ArrayList deleteParams = new ArrayList<>();
			UdrStruct categoryValue = TDbLibCategory.dataExchangeCategoryReadExternalCategoryValue(
			        act.getFieldStringValue("CategoryValueExtId"), connection, false);

			params.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory()
			        .getIntFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))));
			params.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
			        product.getFieldIdentifierValue("ProductId"))));

			deleteParams.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory()
					.getIntFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))));
			deleteParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
					product.getFieldIdentifierValue("ProductId"))));
			TSqlDbNamedFactory.write(connection, deleteProductIdCategoryValueQuery(), deleteParams, "", false);
			TSqlDbNamedFactory.write(connection, insertProductCategoryValueQuery(), params, "", false);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} catch (EDbControllerException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	/**
	 * kasuje kategorie z towaru
	 * 
	 * @param act
	 *            Dane, pola ProductExtId i CategoryValueExtId wymagane
	 * @throws EDataExchangeException
	 *             Wyjątek dla błędów bazy danych
	 **/
	public static void dataExchangeProductCategoryDelete(UdrStruct act, ISqlDbResource connection,
	        boolean mustClose) throws EDataExchangeException {
		try {
			// Own transaction. A product that resolves to null is skipped, while lookup failures
			// roll back.
			locStartTransaction(connection);
			UdrStruct product = null;
			product = productReadByExtId(act.getFieldStringValue("ProductExtId"), connection, false);
			ArrayList params = new ArrayList<>();
			UdrStruct categoryValue = TDbLibCategory.dataExchangeCategoryReadExternalCategoryValue(
			        act.getFieldStringValue("CategoryValueExtId"), connection, false);
			if (product != null) {
				params.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory()
						.getIntFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))));
				params.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
				        product.getFieldIdentifierValue("ProductId"))));
				TSqlDbNamedFactory.write(connection, deleteCategoryValueProductQuery(), params, "", false);
			}
			locCommitTransaction(connection);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductCategoryDelete", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductCategoryDelete", e);
		} catch (Exception e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductCategoryDelete", e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	public static int productGetMaxId(ISqlDbResource connection)
	        throws ESqlDbException, EDbControllerException {
		UdrStruct result = null;
		// Returns -1 for an empty table, where MAX yields NULL, and also when no row comes back.
		// The resource is left to the caller.
		String query = "SELECT MAX(ProductId) AS MaxProductId FROM Product";
		UdrRowConverter converter = null;
		ArrayList params = new ArrayList<>();
		result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, query, params, converter, false);
		if (result != null) {
			try {
				if (result.getFieldIntegerValue("MaxProductId") != null)
					return (result.getFieldIntegerValue("MaxProductId"));
				return -1;
			} catch (UdrException e) {
				throw new EDbControllerException("[TDbLibProduct:productGetMaxId]"
				        + connection.getDbControllerDescription()
				        + " Wystąpił błąd przy odczycie maksymalnego ID towaru.", e);
			}
		}
		return -1;
	}

	static int getModifiedProductsCount(ISqlDbResource connection, IDateTime lastUpdate,
	        boolean goods, boolean services, boolean packagings, boolean mustClose)
	        throws ESqlDbException {

		// The ArticleType = -1 seed keeps the OR list well formed whatever flags are set. Example:
		// goods and packagings give "(ArticleType = -1 OR ArticleType = 0 OR ArticleType = 2)";
		// with no flags, only rows with ArticleType -1 are counted.
		String query = "SELECT COUNT(*) AS Ile FROM Product WHERE LastUpdate >= :LastUpdate AND (ArticleType = -1";
		if (goods)
			query = query + " OR ArticleType = 0";
		if (services)
			query = query + " OR ArticleType = 1";
		if (packagings)
			query = query + " OR ArticleType = 2";
		query = query + ")";

		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
		try {
			UdrStruct result = TSqlDbNamedFactory.readStructWithRowConv(connection, query, params, null, "",
			        mustClose);
			return result.getFieldIntegerValue("Ile");
		} catch (UdrException e) {
			throw new ESqlDbException(
			        "Błąd podczas pobierania liczby zmienionych towarów: " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	public static Integer readProductIdByFormulaTemplateId(ISqlDbResource connection,
	        Integer formulaTemplateId, boolean mustClose) throws ESqlDbException {

		try {
			// Returns the ProductId of the first row for the template, or null when there is none.
			String query = "SELECT ProductId AS ProductId FROM Product WHERE FormulaTemplateId = :formulaTemplateId";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("formulaTemplateId", formulaTemplateId));
			UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, query, params,
			        null, mustClose);
			try {
				if (result != null && result.hasField("ProductId")
				        && result.getFieldIntegerValue("ProductId") != null)
					return result.getFieldIntegerValue("ProductId");
			} catch (UdrException e) {
				throw new ESqlDbException(e.getMessage(), e);
			}
		} finally {
			if (mustClose)
				connection.release();
		}
		return null;
	}

	public static UdrClosableIterator readUpdatedProductsForPos(ISqlDbResource connection, IUdrIdFactory factory,
	        IDateTime lastUpdate, boolean goods, boolean services, boolean packagings, UdrIdentifier tariffId,
	        boolean mustClose) throws ESqlDbException {
		// Driven by the tariff's product rows: each tariff product is joined with its product, the
		// ProductState row whose ShopId equals the tariff id, its barcodes and its VAT. A product
		// is returned when it, its tariff row or its state changed at or after the date.
		String query = "SELECT tp.IsActive AS IsTariffProductActive, tp.BuyPrice AS TariffBuyPrice, tp.SellPrice AS TariffSellPrice, tp.LastUpdate AS TariffLastUpdate, p.*,  PS.State AS ProductStateValue,  b.Code AS Barcode, b.IsDefault AS BarcodeIsDefault, b.Multiplier AS BarcodeMultiplier, b.ProductName AS BarcodeProductName, b.PriceLevel AS BarcodePriceLevel, vr.Value AS VatRateValue FROM TariffProducts tp LEFT JOIN Product p ON tp.ProductId = p.ProductId LEFT OUTER JOIN ProductState PS ON(tp.ProductId = PS.ProductId AND tp.TariffId = PS.ShopId) LEFT JOIN Barcode b ON p.ProductId = b.ProductId LEFT JOIN VatRate vr ON p.VatRateId = vr.VatRateId WHERE tp.TariffId = :tariffId AND (p.ArticleType = -1";
		// For goods, a NULL ArticleType also counts.
		if (goods)
			query = query + " OR ArticleType = 0 OR ArticleType IS NULL";
		if (services)
			query = query + " OR ArticleType = 1";
		if (packagings)
			query = query + " OR ArticleType = 2";
		query = query
		        + ") AND (p.LastUpdate >= :lastUpdate OR tp.LastUpdate >= :tariffProductLastUpdate OR PS.LastUpdate >= :productStateLastUpdate)";
		// tylko towary z kodem kreskowym
		query = query + " AND b.Code IS NOT NULL";
		// Sorting by ProductType first still keeps one product's rows together, because all of
		// them share its type; the converter needs them adjacent.
		query = query + " ORDER BY P.ProductType DESC, P.ProductId";
		ArrayList params = new ArrayList<>();
		try {
			// brak daty - wszystkie zmiany od 1980 roku
			if (lastUpdate == null)
				lastUpdate = TDateTimeFactory.createDateTime(1980, 0, 0, 0, 0);
			// The same date is bound three times because each comparison has its own placeholder.
			params.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
			params.add(TSqlDbNamedFactory.createParam("tariffProductLastUpdate", lastUpdate));
			params.add(TSqlDbNamedFactory.createParam("productStateLastUpdate", lastUpdate));
			params.add(TSqlDbNamedFactory.createParam("tariffId", factory.getIntFromId(tariffId)));
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(
			        "Błąd podczas pobierania z bazy danych danych o towarach: " + e.getMessage(), e);
		}
		// The converter reads categories per product on the same connection while the main result
		// is open.
		return TSqlDbNamedFactory.readIteratorWithVertConv(connection, query, params,
		        new UpdatedProductsVerticalConverter(factory, connection), mustClose);
	}
	
	private static UdrClosableIterator getCategoryValuesForProduct(Integer productId, IUdrIdFactory factory,
	        ISqlDbResource connection)  throws ESqlDbException{
		// Runs on the caller's connection without releasing it, because
		// UpdatedProductsVerticalConverter calls it while the main result is still being read.
		String query = "SELECT cv.CategoryId AS CategoryId, cv.CategoryValueId AS CategoryValueId "
		        + "FROM ProductCategoryValue pcv LEFT JOIN CategoryValue cv ON pcv.CategoryValueId = cv.CategoryValueId "
		        + "WHERE pcv.ProductId = :productId";
		ArrayList sqlParams = new ArrayList<>();
		sqlParams.add(TSqlDbNamedFactory.createParam("productId", productId));
		UdrRowConverter converter = new CategoryValuesForProductRowConverter(factory);
		UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(connection, query,
		        sqlParams, converter, false);
		return iterator;
	}
	
	/**
	 * Maps CategoryId and CategoryValueId into two IDENTIFIER fields at positions 0 and 1 of the
	 * converted row.
	 */
	private static class CategoryValuesForProductRowConverter implements UdrRowConverter {
		private IUdrIdFactory idFactory = null;

		public CategoryValuesForProductRowConverter(IUdrIdFactory idFactory) {
			super();
			this.idFactory = idFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
			newColumnMap.put("CategoryId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			newColumnMap.put("CategoryValueId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			return newColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
			Object[] newRowValues = new Object[2];
			newRowValues[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[columnMap.get("CategoryId").getColumnNumber()]));
			newRowValues[1] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[columnMap.get("CategoryValueId").getColumnNumber()]));
			return newRowValues;
		}
	}
    
  /**
   * Folds the rows of one ProductId from readUpdatedProductsForPos into a 40-field record. Product
   * values come from the first row, the default and extra barcodes come from all rows, and
   * categories come from a separate query per product. Output names are defined in
   * convertColumnMap and filled by index in convertRowList, so the two must change together.
   */
  private static class UpdatedProductsVerticalConverter
      implements UdrVerticalConverter {

    private IUdrIdFactory idFactory = null;
    private ISqlDbResource dbRes = null;


    public UpdatedProductsVerticalConverter(
        IUdrIdFactory aIdFactory,
        ISqlDbResource aDbRes) {
      idFactory = aIdFactory;
      dbRes = aDbRes;
    }


    // Zdefiniowanie domyślnej struktury skolumnowanych wierszy
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      // Each name's index here is the slot convertRowList writes, and Object[40] covers indices
      // 0..39.
      UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
      // Informacja pobrana bezpośrednio z warstwy LIBProduct
      result.put("Towid", new TUdrColumnMapItem(0, FieldType.INTEGER));              // primary key
      result.put("Asid", new TUdrColumnMapItem(1, FieldType.INTEGER));
      result.put("JMid", new TUdrColumnMapItem(2, FieldType.INTEGER));
      result.put("Nazwa", new TUdrColumnMapItem(3, FieldType.STRING));
      result.put("Skrot", new TUdrColumnMapItem(4, FieldType.STRING));
      result.put("Kod", new TUdrColumnMapItem(5, FieldType.STRING));
      result.put("TypTowaru", new TUdrColumnMapItem(6, FieldType.INTEGER));
      result.put("Indeks1", new TUdrColumnMapItem(7, FieldType.STRING));
      result.put("Indeks2", new TUdrColumnMapItem(8, FieldType.STRING));
      result.put("CenaDetBrutto", new TUdrColumnMapItem(9, FieldType.BIGDECIMAL));
      result.put("CenaHurtBrutto", new TUdrColumnMapItem(10, FieldType.BIGDECIMAL));      
      result.put("CenaNocBrutto", new TUdrColumnMapItem(11, FieldType.BIGDECIMAL));
      result.put("CenaDodBrutto", new TUdrColumnMapItem(12, FieldType.BIGDECIMAL));
      result.put("CenaMinBrutto", new TUdrColumnMapItem(13, FieldType.BIGDECIMAL));
      result.put("CenaOtwarta", new TUdrColumnMapItem(14, FieldType.INTEGER));
      result.put("PoziomCen", new TUdrColumnMapItem(15, FieldType.INTEGER));
      result.put("PrefPlu", new TUdrColumnMapItem(16, FieldType.INTEGER));
      result.put("Stawka", new TUdrColumnMapItem(17, FieldType.INTEGER));
      result.put("Aktywny", new TUdrColumnMapItem(18, FieldType.INTEGER));
      result.put("Akcyzowy", new TUdrColumnMapItem(19, FieldType.INTEGER));
      result.put("Zmiana", new TUdrColumnMapItem(20, FieldType.DATE));
      result.put("WagaWymagana", new TUdrColumnMapItem(21, FieldType.BOOLEAN));
      result.put("IloscWymagana", new TUdrColumnMapItem(22, FieldType.BOOLEAN));
      result.put("WiekKlienta", new TUdrColumnMapItem(23, FieldType.INTEGER));
      result.put("nrDrukarki", new TUdrColumnMapItem(24, FieldType.INTEGER));
      result.put("OpakowanieId", new TUdrColumnMapItem(25, FieldType.INTEGER));
      result.put("Opis1", new TUdrColumnMapItem(26, FieldType.STRING));
      result.put("Opis2", new TUdrColumnMapItem(27, FieldType.STRING));
      result.put("Opis3", new TUdrColumnMapItem(28, FieldType.STRING));
      result.put("Opis4", new TUdrColumnMapItem(29, FieldType.STRING));
      result.put("CKU", new TUdrColumnMapItem(30, FieldType.STRING));
      result.put("Producent", new TUdrColumnMapItem(31, FieldType.INTEGER));
      // Informacja do warstwy pomiędzy GTW i LIBProduct
      result.put("CenaEw", new TUdrColumnMapItem(32, FieldType.BIGDECIMAL));
      result.put("DodRabatNaKasach", new TUdrColumnMapItem(33, FieldType.BIGDECIMAL));
      result.put("StanMag", new TUdrColumnMapItem(34, FieldType.BIGDECIMAL));
      result.put("CzyPaliwo", new TUdrColumnMapItem(35, FieldType.BOOLEAN));
      result.put("KodyDod", new TUdrColumnMapItem(36, FieldType.TABLE));
      // Tabelka kategorii towaru
      result.put("Kategorie", new TUdrColumnMapItem(37, FieldType.TABLE));
      // Kontrola partii   
      result.put("LotControl", new TUdrColumnMapItem(38, FieldType.BOOLEAN) );
      // Serial number czyli numeracja produktowa
      result.put("SerialNumberRequired", new TUdrColumnMapItem(39, FieldType.BOOLEAN) );
      
      return result;
    }
    
    
    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap cm, ArrayList<Object[]> aRowList)
            throws UdrException {

      int defaultKodIndex = -1;
      String defaultKod = null;
      String defProductName = null;

          
      // W pierwszym kroku zidentyfikować kod podstawowy dla towaru.
      for (int i = 0; i < aRowList.size(); i++) {
        // The default barcode is the last row flagged 1, because the loop does not stop at the
        // first one; if none is flagged, the first row's code is used. Example: codes A(0), B(1),
        // C(1) give C.
        String defCode = TNumbersFactory.createNumber(aRowList.get(i)[cm.get("BarcodeIsDefault").getColumnNumber()].toString()).asInt() ==
                         1 ? "1" : "0";
        
        if (defCode.equals("1")) {
          defaultKodIndex = i;
          defaultKod = aRowList.get(i)[cm.get("Barcode").getColumnNumber()].toString();
          if (aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()] != null)
              defProductName = aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()].toString();
          else
              defProductName = null;
        }
      }
      if (defaultKodIndex == -1) {
        defaultKodIndex = 0;
        defaultKod = aRowList.get(0)[cm.get("Barcode").getColumnNumber()].toString();
        if (aRowList.get(0)[cm.get("BarcodeProductName").getColumnNumber()] != null)
            defProductName = aRowList.get(0)[cm.get("BarcodeProductName").getColumnNumber()].toString();
        else
            defProductName = null;
      }

      // Zbudować krotkę wynikową dla towaru
      Object[] result = new Object[40];

      // Ustawić towid
      Integer productId = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("ProductId").getColumnNumber()]);
      // Product-level values all come from row 0, since every row of the group repeats them.
      result[0] = productId;        // ID towaru
      result[1] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("GroupId").getColumnNumber()]);   // Grupa towaru
      result[2] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("UnitNameId").getColumnNumber()]);// ID nazwy miary
      // Ustawić nazwy
      String nazwa;
      String skrot;
      nazwa = aRowList.get(0)[cm.get("Name").getColumnNumber()].toString();
      if (aRowList.get(0)[cm.get("AbbrevName").getColumnNumber()] != null)
        skrot = aRowList.get(0)[cm.get("AbbrevName").getColumnNumber()].toString();
      else
        skrot = null;

      result[3] = nazwa;
      // The short-name slot prefers the default barcode's own product name, then AbbrevName, then
      // Name. Example: no barcode name and AbbrevName "Mleko 1L" give "Mleko 1L".
      if (defProductName != null && defProductName.length() > 0) {
          result[4] = defProductName;
      } else if (skrot != null && skrot.length() > 0) {
        result[4] = skrot;
      } else {
        result[4] = nazwa;
      }
      // Ustawić kod towaru
      result[5] = defaultKod;
      // Ustawić typ towaru
      result[6] = 
          TNumbersFactory.createNumber(aRowList.get(0)[cm.get("ProductType").getColumnNumber()].toString()).asInteger();
      // Slot 7 is always empty, and slot 8 takes Pkwiu or an empty string. Slot 9 then takes the
      // tariff's sell price, not Price1, with 0 when NULL.
      result[7] = "";
      // Ustawić PKWiU
      if (aRowList.get(0)[cm.get("Pkwiu").getColumnNumber()] != null)
        result[8] = aRowList.get(0)[cm.get("Pkwiu").getColumnNumber()].toString();
      else
        result[8] = "";
      // Cena detaliczna brutto
      if (aRowList.get(0)[cm.get("TariffSellPrice").getColumnNumber()] != null)
        result[9] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("TariffSellPrice").getColumnNumber()].toString()).asBigDecimal();
      else
        result[9] = new BigDecimal(0.0);

      // Slots 10, 11 and 12 take Price3, Price5 and Price4 in that order, each 0 when NULL.
      if (aRowList.get(0)[cm.get("Price3").getColumnNumber()] != null)
        result[10] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("Price3").getColumnNumber()].toString()).asBigDecimal();
      else
        result[10] = new BigDecimal(0.0);
      
      if (aRowList.get(0)[cm.get("Price5").getColumnNumber()] != null)
        result[11] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("Price5").getColumnNumber()].toString()).asBigDecimal();
      else
        result[11] = new BigDecimal(0.0);
      
      if (aRowList.get(0)[cm.get("Price4").getColumnNumber()] != null)
        result[12] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("Price4").getColumnNumber()].toString()).asBigDecimal();
      else
        result[12] = new BigDecimal(0.0);
      
      // Slot 13 is PriceMin and slot 14 is PriceModifyLevel, both 0 when NULL; slots 15 and 16 are
      // fixed at 0.
      if (aRowList.get(0)[cm.get("PriceMin").getColumnNumber()] != null)
        result[13] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("PriceMin").getColumnNumber()].toString()).asBigDecimal();
      else
        result[13] = new BigDecimal(0.0);

      // Cena otwarta?
      if (aRowList.get(0)[cm.get("PriceModifyLevel").getColumnNumber()] != null)
        result[14] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("PriceModifyLevel").getColumnNumber()].toString()).asInteger();
      else
        result[14] = new Integer(0);

      // Poziom cen
      result[15] = new Integer(0);
      // Prefix PLU
      result[16] = new Integer(0);
      // Stawka
      result[17] = TNumbersFactory.createNumber(aRowList.get(0)[cm.get("VatRateValue").getColumnNumber()].toString()).asInteger();
      // Aktywny?
      boolean isprdActive = true;
      // A product is active only when its IsActive is not 0 and its tariff row is not marked
      // inactive; a NULL tariff flag counts as active.
      if (TNumbersFactory.createNumber(aRowList.get(0)[cm.get("IsActive").getColumnNumber()].toString()).asInt() == 0)
        isprdActive = false;
      if (isprdActive) {
        if (aRowList.get(0)[cm.get("IsTariffProductActive").getColumnNumber()] != null)
          if (TNumbersFactory.createNumber(aRowList.get(0)[cm.get("IsTariffProductActive").getColumnNumber()].toString()).asInt() == 0)
            isprdActive = false;
      }
      result[18] = isprdActive ? new Integer(1) : new Integer(0);
      // Akcyzowy ?
      result[19] = null;
      // Data ostatniej zmiany
      Date updDate = (Date)aRowList.get(0)[cm.get("LastUpdate").getColumnNumber()];
      // Slot 20 takes the later of the product's and the tariff row's LastUpdate. Example: product
      // 09:00 and tariff 11:00 give 11:00.
      Date tariffUpdDate = (Date)aRowList.get(0)[cm.get("TariffLastUpdate").getColumnNumber()];
      if (updDate.compareTo(tariffUpdDate) < 0)
        result[20] = tariffUpdDate;
      else
        result[20] = updDate;
      // Waga wymagana?
      result[21] = new Boolean(false);
      // Ilość wymagana?
      result[22] = new Boolean(false);
      // Wiek klienta?
      result[23] = new Integer(0);
      // Nr drukarki kuchennej
      result[24] = new Integer(0);
      // ID opakowania
      if (aRowList.get(0)[cm.get("PackageId").getColumnNumber()] != null)
        result[25] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("PackageId").getColumnNumber()]);
      else
        result[25] = new Integer(0);

      // A missing description column gives an empty string through getProductDescripion.
      result[26] = getProductDescripion("Desc1", cm, aRowList);
      result[27] = getProductDescripion("Desc2", cm, aRowList);
      result[28] = getProductDescripion("Desc3", cm, aRowList);
      result[29] = getProductDescripion("Desc4", cm, aRowList);

      // Uwzględnienie informacji o kodzie CKU - towaru
      if (aRowList.get(0)[cm.get("CKU").getColumnNumber()] != null)
        result[30] = aRowList.get(0)[cm.get("CKU").getColumnNumber()].toString();
      else
        result[30] = "";

      // Informacja o identyfikatorze producenta
      if (aRowList.get(0)[cm.get("ProducerId").getColumnNumber()] != null) {
          // A NULL producer stays null in slot 31.
          result[31] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[cm.get("ProducerId").getColumnNumber()]);
      } else
          result[31] = null;

      // Cena wejściowa
      if (aRowList.get(0)[cm.get("TariffBuyPrice").getColumnNumber()] != null)
        result[32] =
                TNumbersFactory.createNumber(aRowList.get(0)[cm.get("TariffBuyPrice").getColumnNumber()].toString()).asBigDecimal();
      else
        result[32] = new BigDecimal(0.0);

      // Dodatkowy rabat na kasach
      result[33] = new BigDecimal(0.0);
      
      // Stan magazynowy
      result[34] = new BigDecimal(0.0);
      
      // CzyPaliwo?
      result[35] = new Boolean(false);
      // Every barcode except the default becomes a struct with its own short name (same fallback
      // as slot 4), price level 1, and its multiplier, or 1 when NULL.
      TBaseUdrTable barcodes = new TBaseUdrTable(FieldType.STRUCT);
      
      for (int i = 0; i < aRowList.size(); i++) {
        if (i != defaultKodIndex) {
          TBasicUdrStruct barcode = new TBasicUdrStruct();
          // Ustawienie parametru "kod"
          barcode.addStringValue("kod", aRowList.get(i)[cm.get("Barcode").getColumnNumber()].toString());
          // Ustawienie parametru "skrot"          
          String pname = null;
          if (aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()] != null)
              pname = aRowList.get(i)[cm.get("BarcodeProductName").getColumnNumber()].toString();
          if (pname != null && pname.length() > 0) {
            barcode.addStringValue("skrot", pname);
          } else if (skrot != null && skrot.length() > 0) {
            barcode.addStringValue("skrot", skrot);
          } else {
            barcode.addStringValue("skrot", nazwa);
          }
          // Ustawienie parametru "poziomcen"
          barcode.addIntegerValue("poziomcen", new Integer(1));
          // Ustawienie parametru "IleWKodzie"
          if (aRowList.get(i)[cm.get("BarcodeMultiplier").getColumnNumber()] != null)
            barcode.addBigDecimalValue("IleWKodzie", TNumbersFactory.createNumber(aRowList.get(i)[cm.get("BarcodeMultiplier").getColumnNumber()].toString()).asBigDecimal());
          else
            barcode.addBigDecimalValue("IleWKodzie", new BigDecimal(1.0));

          barcodes.addElement(barcode);
        }
      }
      result[36] = barcodes;
      
      
      // Ustalenie wartości dla kategorii towarów
      TBaseUdrTable categories = new TBaseUdrTable(FieldType.STRUCT);
      UdrClosableIterator catValues = null;
      // Categories come from a separate query per product. The iterator is closed in finally, and
      // a query failure aborts this record as UdrException.
      try {
        catValues = getCategoryValuesForProduct(productId, idFactory, dbRes);
        while (catValues.next()) {
          UdrStruct catStruct = catValues.getCurrentValue();
          TBasicUdrStruct struct = new TBasicUdrStruct();
          struct.addIntegerValue("Towid", productId); // Id towaru
          struct.addIntegerValue("CategoryId",
              idFactory.getIntFromId(catStruct.getFieldIdentifierValue("CategoryId"))); // Id kategorii
          struct.addIntegerValue("CategoryValueId",
              idFactory.getIntFromId(catStruct.getFieldIdentifierValue("CategoryValueId"))); // Id wartości kategorii
          categories.addElement(struct);
        }
      } catch (ESqlDbException e) {
        throw new UdrException("Błąd podczas pobierania kategorii towaru o ID = " + productId.intValue() + ": " + e.getMessage(), e);
      } finally {
	      if (catValues != null)
	        catValues.close();
      }
      result[37] = categories;
      // Only the value 1 sets a flag; a missing column, NULL or unparsable text (parseInt default
      // 0) leaves it false.
      boolean lotControl = false;
      boolean serialNumberRequired = false;
      String catValName = "LotControl";
      if (cm.containsKey(catValName)) {
        Object catValue = aRowList.get(0)[cm.get(catValName).getColumnNumber()];
        if (catValue != null) {
          lotControl = TTools.parseInt(catValue.toString(), 0) == 1;
        }
      }
      String catValName2 = "SerialNumberRequired";
      if (cm.containsKey(catValName2)) {
        Object catValue = aRowList.get(0)[cm.get(catValName2).getColumnNumber()];
        if (catValue != null) {
          serialNumberRequired = TTools.parseInt(catValue.toString(), 0) == 1;
        }
      }

      result[38] = new Boolean(lotControl);
      result[39] = new Boolean(serialNumberRequired);

      // The stock from ProductStateValue replaces the 0 in slot 34 when present; unparsable text
      // is printed and the 0 is kept.
      String catValStockName = "ProductStateValue";      
      if (cm.containsKey(catValStockName)) {
        Object catValue = aRowList.get(0)[cm.get(catValStockName).getColumnNumber()];
        
        if (catValue != null) {
        	try {
        		result[34] = TNumbersFactory.createNumber(catValue.toString()).asBigDecimal();
        	} catch (NumberFormatException e) {
        		e.printStackTrace();
        	}
        	      
        }
      }
      return result;
    }

    private String getProductDescripion(String field, UdrRowConverter.UdrColumnMap cm, ArrayList<Object[]> aRowList) {
        // Returns "" both when the column is absent from the map and when its value is NULL.
        if (cm.containsKey(field)) {
            Object value = aRowList.get(0)[cm.get(field).getColumnNumber()];
            return value != null ? value.toString() : "";
        }
        return "";
    }
    
    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap cm, Object[] aRow, Object[] lastRow) {
      // Na podstawie pola identyfikującego należy ocenić czy doszło do
      // odzielenia się nowego wiersza wynikowego.
      String colName = "ProductId";
      // A new record starts exactly when the integer ProductId differs from the previous row's.
      UdrRowConverter.UdrColumnMapItem item = cm.get(colName);
      if (UdrFactory.getKeyIdAsInt(aRow[item.getColumnNumber()])
          != UdrFactory.getKeyIdAsInt(lastRow[item.getColumnNumber()]))
        return true;
      return false;
    }

  }

    private static class TReceiptProductVerticalConvecter implements UdrVerticalConverter {

        /**
         * When true, each barcode struct also gets ProductName and a non-negative PriceLevel;
         * readReceiptProductById passes true.
         */
        private boolean isPriceLevelAndProductNameInBarcode = false;

        TReceiptProductVerticalConvecter(boolean fIsPriceLevelAndProductNameInBarcode) {
            isPriceLevelAndProductNameInBarcode = fIsPriceLevelAndProductNameInBarcode;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap fMap) {
            // Output layout of 19 fields. convertRowList writes each name's index, so Object[19]
            // covers the highest index, 18.
            UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("ProductId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            map.put("Price1Brutto", new TUdrColumnMapItem(1, FieldType.BIGDECIMAL));
            map.put("Name", new TUdrColumnMapItem(2, FieldType.STRING));
            map.put("IsPackage", new TUdrColumnMapItem(3, FieldType.BOOLEAN));
            map.put("IsAdditionalFiscalPrinter", new TUdrColumnMapItem(4, FieldType.BOOLEAN));
            map.put("UnitName", new TUdrColumnMapItem(5, FieldType.STRUCT));
            map.put("VatRate", new TUdrColumnMapItem(6, FieldType.STRUCT));
            map.put("ProductType", new TUdrColumnMapItem(7, FieldType.INTEGER));
            map.put("BarcodeTab", new TUdrColumnMapItem(8, FieldType.TABLE));
            map.put("DefaultBarcode", new TUdrColumnMapItem(9, FieldType.STRING));
            map.put("IsPriceChangeAllowed", new TUdrColumnMapItem(10, FieldType.BOOLEAN));
            map.put("IsDiscountForCardAllowed", new TUdrColumnMapItem(11, FieldType.BOOLEAN));
            map.put("PackageId", new TUdrColumnMapItem(12, FieldType.IDENTIFIER));
            map.put("PackageInTandem", new TUdrColumnMapItem(13, FieldType.BOOLEAN));
            map.put("Price2Brutto", new TUdrColumnMapItem(14, FieldType.BIGDECIMAL));
            map.put("Price3Brutto", new TUdrColumnMapItem(15, FieldType.BIGDECIMAL));
            map.put("Price4Brutto", new TUdrColumnMapItem(16, FieldType.BIGDECIMAL));
            map.put("IsQuantityRequired", new TUdrColumnMapItem(17, FieldType.BOOLEAN));
            map.put("IsWeightRequired", new TUdrColumnMapItem(18, FieldType.BOOLEAN));

            return map;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap fMap, ArrayList<Object[]> fRows) throws UdrException {
            Object[] row = new Object[19];
            INumber l_nValue = TNumbersFactory.ZERO;
            String DefaultCode = "";

            row[0] = JCentralDbControllerFactory.getUdrIdFactory()
                    .createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("ProductId").getColumnNumber()]));
            // Prices are parsed from the row text without NULL checks, so the product must have
            // Price1..Price4 set.
            row[1] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price1").getColumnNumber()].toString()).asBigDecimal();
            row[14] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price2").getColumnNumber()].toString()).asBigDecimal();
            row[15] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price3").getColumnNumber()].toString()).asBigDecimal();
            row[16] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price4").getColumnNumber()].toString()).asBigDecimal();

            String l_sName = "";
            row[2] = fRows.get(0)[fMap.get("Name").getColumnNumber()] != null ? fRows.get(0)[fMap.get("Name").getColumnNumber()].toString() : "";

            // IsPackage is true exactly when ProductType is 1.
            if (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("ProductType").getColumnNumber()].toString()).asInt() == 1) {
                row[3] = new Boolean(true);
            } else {
                row[3] = new Boolean(false);
            }

            if (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("AdditionalFiscalPrinter").getColumnNumber()].toString()).asInt() == 1) {
                row[4] = new Boolean(true);
            } else {
                row[4] = new Boolean(false);
            }

            // The unit and VAT rate become nested structs, and a NULL active flag counts as
            // deleted.
            TBasicUdrStruct l_UnitNameBUS = new TBasicUdrStruct();
            l_UnitNameBUS.addIdentifierValue("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("UnitNameId").getColumnNumber()])));
            l_UnitNameBUS.addStringValue("Name", fRows.get(0)[fMap.get("unname").getColumnNumber()] != null ? fRows.get(0)[fMap.get("unname").getColumnNumber()].toString() : "");
            l_UnitNameBUS.addIntegerValue("Precission", TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Precission").getColumnNumber()].toString()).asInteger());
            l_nValue = TNumbersFactory.ZERO;

            if (fRows.get(0)[fMap.get("UNisActive").getColumnNumber()] != null) {
                l_UnitNameBUS.addBooleanValue("IsDeleted", (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("UNisActive").getColumnNumber()].toString()).asInt() == 0 ? new Boolean(true) : new Boolean(false)).booleanValue());
            } else {
                l_UnitNameBUS.addBooleanValue("IsDeleted", new Boolean(true));
            }

            l_UnitNameBUS.addBooleanValue("IsReadOnly", new Boolean(false));
            row[5] = l_UnitNameBUS;

            TBasicUdrStruct l_VatTaxBUS = new TBasicUdrStruct();
            l_VatTaxBUS = new TBasicUdrStruct();
            l_VatTaxBUS.addIdentifierValue("VatRateId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("VatRateId").getColumnNumber()])));
            l_VatTaxBUS.addBigDecimalValue("Value", new BigDecimal(fRows.get(0)[fMap.get("Value").getColumnNumber()].toString()));
            // A VAT value of -1 marks tax-free: 23 gives false and -1 gives true.
            l_VatTaxBUS.addBooleanValue("IsTaxFree", (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Value").getColumnNumber()].toString()).asInt() == -1 ? new Boolean(true) : new Boolean(false)).booleanValue());
            l_nValue = TNumbersFactory.ZERO;

            if (fRows.get(0)[fMap.get("VRIsActivate").getColumnNumber()] != null) {
                l_VatTaxBUS.addBooleanValue("IsDeleted", (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("VRIsActivate").getColumnNumber()].toString()).asInt() == 0 ? new Boolean(true) : new Boolean(false)).booleanValue());
            } else {
                l_VatTaxBUS.addBooleanValue("IsDeleted", new Boolean(true));
            }

            l_VatTaxBUS.addBooleanValue("IsReadOnly", new Boolean(false));
            row[6] = l_VatTaxBUS;

            row[7] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("ProductType").getColumnNumber()].toString()).asInteger();

            TBaseUdrTable BarcodeTable = new TBaseUdrTable(FieldType.STRUCT);
            // Barcodes are deduplicated by code through the map. Rows without a code are left out,
            // and the table follows map iteration order, not query order.
            Map<String, TBasicUdrStruct> map = new HashMap<String, TBasicUdrStruct>();

            for (int j = 0; j < fRows.size(); j++) {

                TBasicUdrStruct BarcodeBUS = new TBasicUdrStruct();

                if (fRows.get(j)[fMap.get("Code").getColumnNumber()] != null) {
                    BarcodeBUS.addIdentifierValue("BarCodeId", JCentralDbControllerFactory.getUdrIdFactory().createFromString((String) fRows.get(j)[fMap.get("Code").getColumnNumber()]));
                }

                BarcodeBUS.addIdentifierValue("ProductId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(j)[fMap.get("ProductId").getColumnNumber()])));
                BarcodeBUS.addBooleanValue("IsDeleted", new Boolean(false));
                BarcodeBUS.addBooleanValue("IsReadOnly", new Boolean(false));

                l_nValue = TNumbersFactory.ZERO;

                // A NULL IsDefault marks the struct as default without changing DefaultCode, which
                // ends as the code of the last row flagged 1.
                if (fRows.get(j)[fMap.get("IsDefault").getColumnNumber()] != null) {
                    boolean l_fnValue = (TNumbersFactory.createNumber(fRows.get(j)[fMap.get("IsDefault").getColumnNumber()].toString()).asInt() == 1 ? new Boolean(true) : new Boolean(false)).booleanValue();
                    BarcodeBUS.addBooleanValue("IsDefault", l_fnValue);

                    if (l_fnValue == true) {
                        DefaultCode = (String) fRows.get(j)[fMap.get("Code").getColumnNumber()];
                    }
                } else {
                    BarcodeBUS.addBooleanValue("IsDefault", new Boolean(true));
                }

                if (fRows.get(j)[fMap.get("Multiplier").getColumnNumber()] != null) {
                    BarcodeBUS.addBigDecimalValue("Multiplier", TNumbersFactory.createNumber(fRows.get(j)[fMap.get("Multiplier").getColumnNumber()].toString()).asBigDecimal());
                } else {
                    BarcodeBUS.addBigDecimalValue("Multiplier", TNumbersFactory.ZERO.asBigDecimal());
                }

                if (isPriceLevelAndProductNameInBarcode) {
                    String l_sNameP = "";

                    if (fRows.get(j)[fMap.get("BarcodeProductName").getColumnNumber()] != null) {
                        BarcodeBUS.addStringValue("ProductName", fRows.get(j)[fMap.get("BarcodeProductName").getColumnNumber()].toString());
                    }

                    l_nValue = TNumbersFactory.ZERO;

                    if (fRows.get(j)[fMap.get("BarcodePriceLevel").getColumnNumber()] != null) {
                        l_nValue = TNumbersFactory.createNumber(fRows.get(j)[fMap.get("BarcodePriceLevel").getColumnNumber()].toString());
                        if (l_nValue.asInt() >= 0) {
                            BarcodeBUS.addIntegerValue("PriceLevel", l_nValue.asInteger());
                        }
                    }

                }

                BarcodeBUS.addStringValue("Code", (String) fRows.get(j)[fMap.get("Code").getColumnNumber()]);
                
                if ( BarcodeBUS.hasField("BarCodeId") ) {
                	map.put(BarcodeBUS.getFieldIdentifierValue("BarCodeId").toString(), BarcodeBUS);
                }
            }
            
            for (Object key : map.keySet()) {
            	BarcodeTable.addElement(map.get(key));
            }
            
            row[8] = BarcodeTable;
            row[9] = DefaultCode;

            // 0 allows neither price change nor card discount, 1 allows both, and 2 allows only
            // the discount; any other value leaves both slots null.
            switch (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("PriceModifyLevel").getColumnNumber()].toString()).asInt()) {
                case 0:
                    row[10] = new Boolean(false);
                    row[11] = new Boolean(false);
                    break;
                case 1:
                    row[10] = new Boolean(true);
                    row[11] = new Boolean(true);
                    break;
                case 2:
                    row[10] = new Boolean(false);
                    row[11] = new Boolean(true);
                    break;
            }

            // A present PackageId gives its identifier and sets PackageInTandem; otherwise the
            // slots hold a null-valued identifier and false.
            row[12] = (fRows.get(0)[fMap.get("PackageId").getColumnNumber()] != null
                    ? JCentralDbControllerFactory.getUdrIdFactory()
                            .createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("PackageId").getColumnNumber()]))
                    : JCentralDbControllerFactory.getUdrIdFactory()
                            .createNullIdentifier());
            boolean l_fnValue1 = fRows.get(0)[fMap.get("PackageId").getColumnNumber()] != null ? new Boolean(true) : new Boolean(false);
            row[13] = new Boolean(l_fnValue1);

            // Each flag is true only for the value 1; a missing column or NULL gives false.
            if (fMap.containsKey("QuantityRequired")) {

                if (fRows.get(0)[fMap.get("QuantityRequired").getColumnNumber()] != null) {
                    if (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("QuantityRequired").getColumnNumber()].toString()).asInt() == 1) {
                        row[17] = new Boolean(true);
                    } else {
                        row[17] = new Boolean(false);
                    }
                } else {
                    row[17] = new Boolean(false);
                }
            } else {
                row[17] = new Boolean(false);
            }

            if (fMap.containsKey("IsWeightRequired")) {

                if (fRows.get(0)[fMap.get("IsWeightRequired").getColumnNumber()] != null) {
                    if (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("IsWeightRequired").getColumnNumber()].toString()).asInt() == 1) {
                        row[18] = new Boolean(true);
                    } else {
                        row[18] = new Boolean(false);
                    }
                } else {
                    row[18] = new Boolean(false);
                }
            } else {
                row[18] = new Boolean(false);
            }

            return row;
        }

        @Override
        public boolean isNewRow(final UdrColumnMap fMap, final Object[] fRow1, final Object[] fRow2) {

            final UdrColumnMapItem lRowColumnItem = fMap.get("ProductId");

            if (UdrFactory.getKeyIdAsInt(fRow1[lRowColumnItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(fRow2[lRowColumnItem.getColumnNumber()])) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Folds the rows of one product into a 55-field struct. Categories come from one of three
     * sources chosen at construction: with no resource, from the joined category columns; with a
     * resource and an iterator, from the shared ordered iterator via readCategoriesIter; with a
     * resource alone, from one query per product via readCategories.
     */
    private static class TProductVerticalConverter implements UdrVerticalConverterExt {

        /**
         * Set only in the constructors. locItCat is shared across all products of one read and
         * closed in notifyMainResultSetClosed.
         */
        private IUdrIdFactory locIdFactory = null;
        private UdrClosableIterator locItCat = null;
        private ISqlDbResource locDbRes = null;

        TProductVerticalConverter(IUdrIdFactory fIdFactory) {

            // No resource, so categories are taken from the joined columns.
            locIdFactory = fIdFactory;
        }

        TProductVerticalConverter(IUdrIdFactory fIdFactory, ISqlDbResource fDbRes, UdrClosableIterator fItCat) {

            locIdFactory = fIdFactory;
            locDbRes = fDbRes;
            locItCat = fItCat;
        }

        // Reads the categories of the given product from the shared iterator, which is ordered by ProductId
        // and left on the first row of the next product.
        private UdrTable readCategoriesIter(int val) throws ESqlDbException {

            // If no current row exists yet (getCurrentValue throws), the iterator is advanced
            // once, and an empty iterator gives an empty table. Rows of this product are added and
            // rows with smaller ids are skipped; the first larger id stops the loop without
            // advancing, so that row waits for the next product. Example: category rows for
            // products 3, 3, 5, 8 and products 3 then 8: product 3 takes two rows and stops at 5,
            // and product 8 skips 5 and takes 8.
            int l_nCategoryValueId;
            int l_nCategoryId;
            int l_nProductId;

            TBaseUdrTable CatTable = new TBaseUdrTable(FieldType.STRUCT);

            try {
                do {
                    UdrStruct r = null;
                    try {
                        r = locItCat.getCurrentValue();
                    } catch (UdrException e) {
                        if (!locItCat.next())
                            break;
                        r = locItCat.getCurrentValue();
                    }
                    l_nProductId = UdrFactory.getKeyIdAsInt(r.getFieldObjectValue("ProductId"));
                    if (l_nProductId == val) {
                        l_nCategoryValueId = UdrFactory.getKeyIdAsInt(r.getFieldObjectValue("CategoryValueId"));
                        l_nCategoryId = UdrFactory.getKeyIdAsInt(r.getFieldObjectValue("CategoryId"));

                        TBasicUdrStruct TagBUS = new TBasicUdrStruct();
                        TagBUS.addIdentifierValue("CatVal", locIdFactory.createFromTwoInt(l_nCategoryValueId, l_nCategoryId));
                        TagBUS.addIdentifierValue("Cat", locIdFactory.createFromInt(l_nCategoryId));
                        CatTable.addElement(TagBUS);
                    } else if (val < l_nProductId) {
                        break;
                    }
                } while (locItCat.next());
            } catch (UdrException ex) {
                // A UdrException ends the walk, and the categories gathered so far are returned.
                ex.printStackTrace();
            }

            return CatTable;
        }

        
        private UdrTable readCategories(int val) throws ESqlDbException {

            int l_nCategoryValueId;
            int l_nCategoryId;

            TBaseUdrTable CatTable = new TBaseUdrTable(FieldType.STRUCT);
            // Per-product query on the converter's resource, without release. It also returns the
            // category value's ExternalId, which the iterator path does not.
            String l_sSQL_catValue = "select PCV.CategoryValueId as CategoryValueId, CategoryId, CV.ExternalId as ExternalId from ProductCategoryValue PCV join CategoryValue CV on (PCV.CategoryValueId = CV.CategoryValueId) where ProductId = :dProductId";
            ArrayList l_rListPar = null;

            l_rListPar = TSqlDbNamedFactory.createEmptyParamList();
            l_rListPar.add(TSqlDbNamedFactory.createParam("dProductId", val));

            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, l_sSQL_catValue, l_rListPar, null, false);

            try {

                while (it.next()) {
                    l_nCategoryValueId = UdrFactory.getKeyIdAsInt(it.getCurrentValue().getFieldObjectValue("CategoryValueId"));
                    l_nCategoryId = UdrFactory.getKeyIdAsInt(it.getCurrentValue().getFieldObjectValue("CategoryId"));

                    TBasicUdrStruct TagBUS = new TBasicUdrStruct();
                    TagBUS.addIdentifierValue("CatVal", locIdFactory.createFromTwoInt(l_nCategoryValueId, l_nCategoryId));
                    TagBUS.addIdentifierValue("Cat", locIdFactory.createFromInt(l_nCategoryId));

                    TagBUS.addStringValue("ExternalId", it.getCurrentValue().getFieldStringValue("ExternalId"));
                    CatTable.addElement(TagBUS);
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            } finally {
                it.close();
            }

            return CatTable;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            // Output layout. Indices run 0..54, and convertRowList writes into an Object[55] at
            // the same positions.
            UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("ProductId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 0, UdrStruct.FieldType.IDENTIFIER ));
            result.put("IsDeleted", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 1, UdrStruct.FieldType.BOOLEAN ));
            result.put("IsReadOnly", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 2, UdrStruct.FieldType.BOOLEAN ));
            result.put("Name", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 3, UdrStruct.FieldType.STRING ));
            result.put("VatRateId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 4, UdrStruct.FieldType.IDENTIFIER ));
            result.put("UnitNameId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 5, UdrStruct.FieldType.IDENTIFIER ));
            result.put("PackageId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 6, UdrStruct.FieldType.IDENTIFIER ));
            result.put("ProductGroupId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 7, UdrStruct.FieldType.IDENTIFIER ));
            result.put("Price1Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 8, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Price2Netto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 9, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Price3Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 10, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Price4Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 11, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("PricePurchase", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 12, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Type", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 13, UdrStruct.FieldType.INTEGER ));
            result.put("PriceModifyLevel", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 14, UdrStruct.FieldType.INTEGER ));
            result.put("PKWIU", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 15, UdrStruct.FieldType.STRING ));
            result.put("IsExisable", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 16, UdrStruct.FieldType.INTEGER ));
            result.put("IsSeparateFiscalPrinter", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 17, UdrStruct.FieldType.INTEGER ));
            result.put("KitchenPrinterNumber", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 18, UdrStruct.FieldType.INTEGER ));
            result.put("AbbrevName", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 19, UdrStruct.FieldType.STRING ));
            result.put("DefaultBarcode", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 20, UdrStruct.FieldType.STRING ));
            result.put("Quantity", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 21, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Barcodes", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 22, UdrStruct.FieldType.TABLE ));
            result.put("Categories", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 23, UdrStruct.FieldType.TABLE ));
            result.put("VatRate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 24, UdrStruct.FieldType.STRUCT ));
            result.put("ExternalId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 25, UdrStruct.FieldType.STRING ));
            result.put("Creation", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 26, UdrStruct.FieldType.DATE ));
            result.put("LastUpdate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 27, UdrStruct.FieldType.DATE ));
            result.put("PackageInTandem", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 28, UdrStruct.FieldType.BOOLEAN ));
            result.put("DOUSUNIECIA", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 29, UdrStruct.FieldType.TABLE ));
            result.put("ShopGroupProduct", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 30, UdrStruct.FieldType.TABLE ));
            result.put("MarginDiffType", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 31, UdrStruct.FieldType.INTEGER ));
            result.put("BuyPriceDiffType", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 32, UdrStruct.FieldType.INTEGER ));
            result.put("SellPriceDiffType", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 33, UdrStruct.FieldType.INTEGER ));
            result.put("Desc1", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 34, UdrStruct.FieldType.STRING ));
            result.put("Desc2", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 35, UdrStruct.FieldType.STRING ));
            result.put("Desc3", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 36, UdrStruct.FieldType.STRING ));
            result.put("Desc4", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 37, UdrStruct.FieldType.STRING ));
            result.put("CKU", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 38, UdrStruct.FieldType.STRING ));
            result.put("Index", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 39, UdrStruct.FieldType.STRING ));
            result.put("IndexAdd", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 40, UdrStruct.FieldType.STRING ));
            result.put("ProducerId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 41, UdrStruct.FieldType.IDENTIFIER ));
            result.put("ArtId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 42, UdrStruct.FieldType.IDENTIFIER ));
            result.put("ArticleType", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 43, UdrStruct.FieldType.INTEGER ));
            result.put("CategoryGroupId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 44, UdrStruct.FieldType.IDENTIFIER ));
            result.put("ProdArtCount", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 45, UdrStruct.FieldType.INTEGER ));
            result.put("Price5Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 46, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("PriceMinBrutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 47, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("IsQuantityRequired", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 48, UdrStruct.FieldType.BOOLEAN ));
            result.put("IsWeightRequired", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 49, UdrStruct.FieldType.BOOLEAN ));
            result.put("FormulaTemplateId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 50, UdrStruct.FieldType.IDENTIFIER ));
            result.put("IsBox", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 51, UdrStruct.FieldType.BOOLEAN ));
            result.put("LotControl", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 52, UdrStruct.FieldType.BOOLEAN ));
            result.put("SerialNumberRequired", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 53, UdrStruct.FieldType.BOOLEAN ));
            result.put("MonthLimit", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 54, UdrStruct.FieldType.BIGDECIMAL ));
            return result;
        }

        @Override
        public Object[] convertRowList(final UdrRowConverter.UdrColumnMap pColMap, final ArrayList<Object[]> pPartArray) throws UdrException {

            // pola produktu sa brane z pierwszego wiersza
            final Object locStructArr[] = new Object[55];
            final Object locPartArr[] = pPartArray.get(0);
            INumber lIsActive = TNumbersFactory.ZERO;
            String lSymbol = "";

            // Product values are read from the first row, since every joined row repeats them.
            final int lProductId = UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("ProductId").getColumnNumber()]);

            // --- produkt
            locStructArr[0] = locIdFactory
                    .createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("ProductId").getColumnNumber()]));

            // IsActive w bazie jest zapisane odwrotnie
            if (locPartArr[pColMap.get("IsActive").getColumnNumber()] != null) {
                // Example: IsActive 1 gives IsDeleted false, 0 gives true, and NULL also gives
                // true.
                locStructArr[1] = TNumbersFactory.createNumber(locPartArr[pColMap.get("IsActive").getColumnNumber()].toString()).asInt()
                        == 0 ? new Boolean(true) : new Boolean(false);
            } else {
                locStructArr[1] = new Boolean(true);
            }

            locStructArr[2] = new Boolean(false);

            locStructArr[3] = locPartArr[pColMap.get("Name").getColumnNumber()] != null ? locPartArr[pColMap.get("Name").getColumnNumber()].toString()
                    : "";
            // The VAT, unit and group ids are required, while PackageId becomes a null-valued
            // identifier when NULL.
            locStructArr[4] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("VatRateId").getColumnNumber()]));
            locStructArr[5] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("UnitNameId").getColumnNumber()]));
            locStructArr[6] = locPartArr[pColMap.get("PackageId").getColumnNumber()] != null
                    ? locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("PackageId").getColumnNumber()]))
                    : locIdFactory.createNullIdentifier();

            locStructArr[7] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("GroupId").getColumnNumber()]));
            // Price1..Price4 are parsed from their text without NULL checks, so they must be set
            // in the database.
            locStructArr[8] = TNumbersFactory.createNumber(locPartArr[pColMap.get("Price1").getColumnNumber()].toString()).asBigDecimal();
            locStructArr[9] = TNumbersFactory.createNumber(locPartArr[pColMap.get("Price2").getColumnNumber()].toString()).asBigDecimal();
            locStructArr[10] = TNumbersFactory.createNumber(locPartArr[pColMap.get("Price3").getColumnNumber()].toString()).asBigDecimal();
            locStructArr[11] = TNumbersFactory.createNumber(locPartArr[pColMap.get("Price4").getColumnNumber()].toString()).asBigDecimal();
            // Recznie wstawiamy -1
            locStructArr[12] = TNumbersFactory.createNumber(-1).asBigDecimal();

            locStructArr[13] = TNumbersFactory.createNumber(locPartArr[pColMap.get("ProductType").getColumnNumber()].toString()).asInteger();
            locStructArr[14] = TNumbersFactory.createNumber(locPartArr[pColMap.get("PriceModifyLevel").getColumnNumber()].toString()).asInteger();
            locStructArr[15] = locPartArr[pColMap.get("Pkwiu").getColumnNumber()];
            
            INumber lIsExisable = TNumbersFactory.ZERO;
            // IsExisable is 0 when the column is not in the map, and AbbrevName stays null in that
            // case.
            if (pColMap.get("IsExisable") != null) {
                lIsExisable = TNumbersFactory.createNumber(locPartArr[pColMap.get("IsExisable").getColumnNumber()].toString());
            }
            locStructArr[16] = lIsExisable.asInteger();

            locStructArr[17] = TNumbersFactory.createNumber(locPartArr[pColMap.get("AdditionalFiscalPrinter").getColumnNumber()].toString()).asInteger();
            locStructArr[18] = TNumbersFactory.createNumber(locPartArr[pColMap.get("KitchenPrinterNumber").getColumnNumber()].toString()).asInteger();
           
            INumber lIsAbbrev = TNumbersFactory.ZERO;
            if (pColMap.get("AbbrevName") != null) {
            locStructArr[19] = locPartArr[pColMap.get("AbbrevName").getColumnNumber()];
            }
            
            // symbol to kod domyslny, "-" gdy brak
            lSymbol = "-";
            // Unlike the barcode loop below, this loop stops at the first row flagged 1.
            for(int i = 0; i < pPartArray.size(); i++) {
                if(pPartArray.get(i)[pColMap.get("isDefault").getColumnNumber()] != null && (Integer)pPartArray.get(i)[pColMap.get("isDefault").getColumnNumber()] == 1) {
                    lSymbol = (String)pPartArray.get(i)[pColMap.get("code").getColumnNumber()];
                    break;
                }
            }
            locStructArr[20] = lSymbol;
            
            locStructArr[21] = TNumbersFactory.createNumber(0).asBigDecimal();

            final TBaseUdrTable lTableBarcode = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // The joined rows repeat each barcode once per category and tariff row, so barcodes,
            // categories and prices are collected in maps keyed by code, CatVal text and
            // ShopGroupId. Example: 2 categories and 3 barcodes give 6 rows, reduced to 3 barcodes
            // and 2 categories.
            Map<String, TBasicUdrStruct> hashMapBarcode = new HashMap<String, TBasicUdrStruct>();
            final TBaseUdrTable lTableCategories = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            Map<String, TBasicUdrStruct> hashMapCategories = new HashMap<String, TBasicUdrStruct>();
            final TBaseUdrTable lTablePrice = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            Map<String, TBasicUdrStruct> hashMapPrices = new HashMap<String, TBasicUdrStruct>();
            
            // tutaj nastepuje rozwijanie tablic
            for (int locRowIndex = 0; locRowIndex < pPartArray.size(); locRowIndex++) {
                final TBasicUdrStruct locStructBarcode = new TBasicUdrStruct();
                final TBasicUdrStruct locStructCategory = new TBasicUdrStruct();
                final TBasicUdrStruct locStructPrice = new TBasicUdrStruct();

                // --- kod kreskowy
                if (pPartArray.get(locRowIndex)[pColMap.get("Code").getColumnNumber()] != null) {
                    locStructBarcode.addIdentifierValue("BarCodeId", locIdFactory.createFromString((String) pPartArray.get(locRowIndex)[pColMap.get("Code")
                            .getColumnNumber()]));
                }

                locStructBarcode.addIdentifierValue("ProductId",
                        locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("ProductId").getColumnNumber()])));
                
                locStructBarcode.addBooleanValue("IsDeleted", new Boolean(false));
                locStructBarcode.addBooleanValue("IsReadOnly", new Boolean(false));

                INumber lIsDefaultBarcode = TNumbersFactory.ZERO;
                // A NULL IsDefault counts as default, and a NULL Multiplier becomes zero.
                if (pPartArray.get(locRowIndex)[pColMap.get("IsDefault").getColumnNumber()] != null) {
                    lIsDefaultBarcode = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("IsDefault").getColumnNumber()].toString());
                    locStructBarcode.addBooleanValue("IsDefault", lIsDefaultBarcode.asInt()
                            == 1 ? new Boolean(true) : new Boolean(false));

                } else {
                    locStructBarcode.addBooleanValue("IsDefault", new Boolean(true));
                }
              
                if (pPartArray.get(locRowIndex)[pColMap.get("Multiplier").getColumnNumber()] != null) {
                    locStructBarcode.addBigDecimalValue("Multiplier", TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("Multiplier")
                            .getColumnNumber()].toString()).asBigDecimal());
                }else{
                    locStructBarcode.addBigDecimalValue("Multiplier",TNumbersFactory.ZERO.asBigDecimal());
                }

                locStructBarcode.addStringValue("Code", (String) pPartArray.get(locRowIndex)[pColMap.get("Code").getColumnNumber()]);
            
                lSymbol = "";
                if(pPartArray.get(locRowIndex)[pColMap.get("BarcodeProductName").getColumnNumber()] != null)
                    locStructBarcode.addStringValue("ProductName", pPartArray.get(locRowIndex)[pColMap.get("BarcodeProductName").getColumnNumber()].toString());
                
                INumber lModifyPriceLevel = TNumbersFactory.ZERO;
                // PriceLevel is kept only when it is 0 or above.
                if(pPartArray.get(locRowIndex)[pColMap.get("BarcodePriceLevel").getColumnNumber()] != null) {
                    lModifyPriceLevel = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("BarcodePriceLevel").getColumnNumber()].toString());
                    if(lModifyPriceLevel.asInt() >= 0)
                        locStructBarcode.addIntegerValue("PriceLevel", lModifyPriceLevel.asInteger());
                }

                if (locStructBarcode.hasField("BarCodeId")) {
                    hashMapBarcode.put(locStructBarcode.getFieldIdentifierValue("BarCodeId").toString(), locStructBarcode);
                }

                // --- przyporzadkowanie do kategorii
                if (locDbRes == null && pPartArray.get(locRowIndex)[pColMap.get("categoryId").getColumnNumber()] != null
                        && pPartArray.get(locRowIndex)[pColMap.get("categoryValueId").getColumnNumber()] != null) {
                    // Reached only when the converter has no resource; otherwise categories come
                    // from the iterator or the per-product query further down.
                    locStructCategory.addIdentifierValue(
                            "CatVal",
                            locIdFactory.createFromTwoInt(
                                    UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("CategoryValueId").getColumnNumber()]),
                                    UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("CategoryId").getColumnNumber()])));
                    locStructCategory.addIdentifierValue("Cat", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap
                            .get("categoryId").getColumnNumber()])));
                    
                    locStructCategory.addStringValue("CategoryValueName", (String) pPartArray.get(locRowIndex)[pColMap.get("CategoryValueName").getColumnNumber()]);

                    hashMapCategories.put(locStructCategory.getFieldIdentifierValue("CatVal").toString() + locStructCategory.getFieldIdentifierValue("CatVal").toString(),
                            locStructCategory);
                }
                
                //dodawanie listy cen
                INumber lShopGroupId = TNumbersFactory.ZERO;
                // A price entry needs the ShopGroupId column, which the flat buffer query lacks,
                // and a non-NULL value, which only rows joined to a type-1 tariff carry.
                if(pColMap.get("ShopGroupId") != null && pPartArray.get(locRowIndex)[pColMap.get("ShopGroupId").getColumnNumber()] != null) {
                    locStructPrice.addIdentifierValue("ShopGroupId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("ShopGroupId").getColumnNumber()])));
                    INumber lBuyPrice = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("BuyPrice").getColumnNumber()].toString());
                    locStructPrice.addBigDecimalValue("buyPrice", lBuyPrice.asBigDecimal());
                    // bez ceny sprzedazy przyjmowana jest cena zakupu
                    if(pPartArray.get(locRowIndex)[pColMap.get("SellPrice").getColumnNumber()] != null)
                        lBuyPrice = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("SellPrice").getColumnNumber()].toString());
                    locStructPrice.addBigDecimalValue("sellPrice", lBuyPrice.asBigDecimal());
                    // A NULL TPIsActive counts as active; otherwise only 1 is active.
                    if(pPartArray.get(locRowIndex)[pColMap.get("TPIsActive").getColumnNumber()] == null)
                        locStructPrice.addBooleanValue("IsActive", true);
                    else
                        locStructPrice.addBooleanValue("IsActive", (int)pPartArray.get(locRowIndex)[pColMap.get("TPIsActive").getColumnNumber()] == 1 ? new Boolean(true) : new Boolean(false)) ;
                    hashMapPrices.put(locStructPrice.getFieldIdentifierValue("ShopGroupId").toString(), locStructPrice);
                }
            }
            // wkladam barody do produktu
            Iterator it = hashMapBarcode.keySet().iterator();
            // The table follows HashMap iteration order, not query order.
            while (it.hasNext()) {
                String key = (String) it.next();
                lTableBarcode.addElement(hashMapBarcode.get(key));
            }

            locStructArr[22] = lTableBarcode;

            // Starts with an empty table, which remains when the category read fails.
            locStructArr[23] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            if (locDbRes == null) {
                it = hashMapCategories.keySet().iterator();
                while (it.hasNext()) {
                    final String key = (String) it.next();
                    lTableCategories.addElement(hashMapCategories.get(key));
                }
                locStructArr[23] = lTableCategories;
            } else {
                try {
                    if (locItCat != null) {

                        locStructArr[23] = readCategoriesIter(lProductId);
                    } else {
                        locStructArr[23] = readCategories(lProductId);
                    }
                } catch (ESqlDbException e) {
                    e.printStackTrace();
                }

            }
            
            // Dodanie cen
            it = hashMapPrices.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                lTablePrice.addElement(hashMapPrices.get(key));
            }
            
            // w locStructArr[30] jest lista cen do sprzedazy
            locStructArr[30] = lTablePrice;
            
            // pola do vat
            final TBasicUdrStruct locVatRateStruct = new TBasicUdrStruct();
            locVatRateStruct.addIdentifierValue("VatRateId",
                    locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("VatRateId").getColumnNumber()])));

            // A VAT value of -1 marks tax-free, and a NULL VAT active flag counts as deleted.
            locVatRateStruct.addBigDecimalValue("Value", new BigDecimal(locPartArr[pColMap.get("Value").getColumnNumber()].toString()));

            locVatRateStruct.addBooleanValue(
                    "IsTaxFree",
                    TNumbersFactory.createNumber(locPartArr[pColMap.get("Value").getColumnNumber()].toString()).asInt() == -1 ? new Boolean(true)
                            : new Boolean(false));

            INumber lIsVatRateActive = TNumbersFactory.ZERO;
            if (locPartArr[pColMap.get("VatRateIsActive").getColumnNumber()] != null) {
                lIsVatRateActive = TNumbersFactory.createNumber(locPartArr[pColMap.get("VatRateIsActive").getColumnNumber()].toString());
                locVatRateStruct.addBooleanValue("IsDeleted", lIsVatRateActive.asInt() == 0 ? new Boolean(true) : new Boolean(false));

            } else {
                locVatRateStruct.addBooleanValue("IsDeleted", new Boolean(true));
            }

            locVatRateStruct.addBooleanValue("IsReadOnly", new Boolean(false));

            locStructArr[24] = locVatRateStruct;

            // A NULL ExternalId becomes an empty string.
            if (locPartArr[pColMap.get("ExternalId").getColumnNumber()] != null) {
                locStructArr[25] = (String) locPartArr[pColMap.get("ExternalId").getColumnNumber()];
            } else {
                locStructArr[25] = "";
            }

            locStructArr[26] = (Date) locPartArr[pColMap.get("Creation").getColumnNumber()];
            locStructArr[27] = (Date) locPartArr[pColMap.get("LastUpdate").getColumnNumber()];

            // jednostka miary to czy opakowanie
            boolean lDisplayPackage = locPartArr[pColMap.get("PackageId").getColumnNumber()] != null ? new Boolean(true) : new Boolean(false);
            locStructArr[28] = new Boolean(lDisplayPackage);

            // An absent column and NULL both give 0 for each difference type.
            INumber lMarginDiffrenceType = TNumbersFactory.ZERO;
            if (pColMap.get("MarginDifferenceType") != null) {
                if (locPartArr[pColMap.get("MarginDifferenceType").getColumnNumber()] != null) {
                    lMarginDiffrenceType = TNumbersFactory.createNumber(locPartArr[pColMap.get("MarginDifferenceType").getColumnNumber()].toString());
                } else {
                    lMarginDiffrenceType = TNumbersFactory.createNumber("0");
                }
            }
            locStructArr[31] = lMarginDiffrenceType.asInteger();

            INumber lBuyPriceDifferenceType = TNumbersFactory.ZERO;
            if (pColMap.get("BuyPriceDifferenceType") != null) {
                if (locPartArr[pColMap.get("BuyPriceDifferenceType").getColumnNumber()] != null) {
                    lBuyPriceDifferenceType = TNumbersFactory.createNumber(locPartArr[pColMap.get("BuyPriceDifferenceType").getColumnNumber()].toString());
                } else {
                    lBuyPriceDifferenceType = TNumbersFactory.createNumber("0");
                }
            }
            locStructArr[32] = lBuyPriceDifferenceType.asInteger();

            INumber lSellPriceDifferenceType = TNumbersFactory.ZERO;
            if (pColMap.get("SellPriceDifferenceType") != null) {
                if (locPartArr[pColMap.get("SellPriceDifferenceType").getColumnNumber()] != null) {
                    lSellPriceDifferenceType = TNumbersFactory.createNumber(locPartArr[pColMap.get("SellPriceDifferenceType").getColumnNumber()].toString());
                } else {
                    lSellPriceDifferenceType = TNumbersFactory.createNumber("0");
                }
            }
            locStructArr[33] = lSellPriceDifferenceType.asInteger();

            // Descriptions, CKU and the index fields stay null in the array when the column is
            // missing or NULL.
            if (pColMap.get("Desc1") != null && locPartArr[pColMap.get("Desc1").getColumnNumber()] != null) {
                locStructArr[34] = locPartArr[pColMap.get("Desc1").getColumnNumber()] != null ? locPartArr[pColMap.get("Desc1").getColumnNumber()].toString() : "";
            }
            
            if (pColMap.get("Desc2") != null && locPartArr[pColMap.get("Desc2").getColumnNumber()] != null) {
                locStructArr[35] = locPartArr[pColMap.get("Desc2").getColumnNumber()] != null ? locPartArr[pColMap.get("Desc2").getColumnNumber()].toString() : "";
            }
            
            if (pColMap.get("Desc3") != null && locPartArr[pColMap.get("Desc3").getColumnNumber()] != null) {
                locStructArr[36] = locPartArr[pColMap.get("Desc3").getColumnNumber()] != null ? locPartArr[pColMap.get("Desc3").getColumnNumber()].toString() : "";
            }
            
            if (pColMap.get("Desc4") != null && locPartArr[pColMap.get("Desc4").getColumnNumber()] != null) {
                locStructArr[37] = locPartArr[pColMap.get("Desc4").getColumnNumber()] != null ? locPartArr[pColMap.get("Desc4").getColumnNumber()].toString() : "";
            }

            if (pColMap.get("CKU") != null && locPartArr[pColMap.get("CKU").getColumnNumber()] != null) {
                locStructArr[38] = locPartArr[pColMap.get("CKU").getColumnNumber()] != null ? locPartArr[pColMap.get("CKU").getColumnNumber()].toString() : "";           
            }

            if (pColMap.get("Idx") != null && locPartArr[pColMap.get("Idx").getColumnNumber()] != null) {
                locStructArr[39] = locPartArr[pColMap.get("Idx").getColumnNumber()] != null ? locPartArr[pColMap.get("Idx").getColumnNumber()].toString() : "";
            }

            if (pColMap.get("IndexAdd") != null && locPartArr[pColMap.get("IndexAdd").getColumnNumber()] != null) {
                locStructArr[40] = locPartArr[pColMap.get("IndexAdd").getColumnNumber()] != null ? locPartArr[pColMap.get("IndexAdd")
                        .getColumnNumber()].toString() : "";
            }

            // NULL producer, article and category-group ids stay null, while ArticleType and
            // ProdArtCount default to 0.
            if ((locPartArr[pColMap.get("ProducerId").getColumnNumber()] != null)) {
                locStructArr[41] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("ProducerId").getColumnNumber()]));
            }

            if ((locPartArr[pColMap.get("ArtId").getColumnNumber()] != null)) {
                locStructArr[42] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("ArtId").getColumnNumber()]));
            }

            if ((locPartArr[pColMap.get("ArticleType").getColumnNumber()] != null)) {
                locStructArr[43] = TNumbersFactory.createNumber(locPartArr[pColMap.get("ArticleType").getColumnNumber()].toString()).asInteger();
            } else {
                locStructArr[43] = 0;
            }
            
            if(pColMap.get("CategoryGroupId") != null && locPartArr[pColMap.get("CategoryGroupId").getColumnNumber()] != null) {
                locStructArr[44] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("CategoryGroupId").getColumnNumber()]));
            }
            
            if((locPartArr[pColMap.get("ProdArtCount").getColumnNumber()] != null)) {
                locStructArr[45] = TNumbersFactory.createNumber(locPartArr[pColMap.get("ProdArtCount").getColumnNumber()].toString()).asInteger();
            }
            else {
                locStructArr[45] = 0;
            }
            
            // Price5 and PriceMin default to zero.
            if(pColMap.get("Price5") != null && locPartArr[pColMap.get("Price5").getColumnNumber()] != null) {
                locStructArr[46] = TNumbersFactory.createNumber(locPartArr[pColMap.get("Price5").getColumnNumber()].toString()).asBigDecimal();
            }else {
                locStructArr[46] = new BigDecimal(0.0);
            }
            
            if(locPartArr[pColMap.get("PriceMin").getColumnNumber()] != null) {
                locStructArr[47] = TNumbersFactory.createNumber(locPartArr[pColMap.get("PriceMin").getColumnNumber()].toString()).asBigDecimal();
            }else {
                locStructArr[47] = new BigDecimal(0.0);
            }
            
            // Each flag is true only for 1 and false when the column is missing or NULL.
            if(pColMap.containsKey("QuantityRequired") && locPartArr[pColMap.get("QuantityRequired").getColumnNumber()] != null) {
                if(TNumbersFactory.createNumber(locPartArr[pColMap.get("QuantityRequired").getColumnNumber()].toString()).asInt() == 1) {
                    locStructArr[48] = new Boolean(true);
                }
                else {
                    locStructArr[48] = new Boolean(false);
                }
            }
            else {
                locStructArr[48] = new Boolean(false);
            }
            if(pColMap.containsKey("IsWeightRequired") && locPartArr[pColMap.get("IsWeightRequired").getColumnNumber()] != null) {
                if(TNumbersFactory.createNumber(locPartArr[pColMap.get("IsWeightRequired").getColumnNumber()].toString()).asInt() == 1) {
                    locStructArr[49] = new Boolean(true);
                }
                else {
                    locStructArr[49] = new Boolean(false);
                }
            }
            else {
                locStructArr[49] = new Boolean(false);
            }
            
            if(pColMap.get("FormulaTemplateId") != null && locPartArr[pColMap.get("FormulaTemplateId").getColumnNumber()] != null) {
                locStructArr[50] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("FormulaTemplateId").getColumnNumber()]));
            }
            if(pColMap.containsKey("IsBox")
                    && locPartArr[pColMap.get("IsBox").getColumnNumber()] != null) {
                if(TNumbersFactory.createNumber(locPartArr[pColMap.get("IsBox").getColumnNumber()].toString()).asInt() == 1) {
                    locStructArr[51] = new Boolean(true);
                    
                }else {
                    locStructArr[51] = new Boolean(false);
                }
            }else {
                locStructArr[51] = new Boolean(false);
            }
            
            if(pColMap.containsKey("LotControl") && locPartArr[pColMap.get("LotControl").getColumnNumber()] != null) {
                if(TNumbersFactory.createNumber(locPartArr[pColMap.get("LotControl").getColumnNumber()].toString()).asInt() == 1) {
                    locStructArr[52] = new Boolean(true);
                }else {
                    locStructArr[52] = new Boolean(false);
                }
            }else {
                locStructArr[52] = new Boolean(false);
            }
            
            if(pColMap.containsKey("SerialNumberRequired") && locPartArr[pColMap.get("SerialNumberRequired").getColumnNumber()] != null) {
                if(TNumbersFactory.createNumber(locPartArr[pColMap.get("SerialNumberRequired").getColumnNumber()].toString()).asInt() == 1) {
                    locStructArr[53] = new Boolean(true);
                }else {
                    locStructArr[53] = new Boolean(false);
                }
            }else {
                locStructArr[53] = new Boolean(false);
            }
            // Slot 54 gets MonthLimit through DbFactory, which applies its default when the value
            // is NULL.
            DbFactory.fillDataWithDefaultIfNull(locStructArr, pPartArray, 54, "MonthLimit", ISqlDbStatementBaseParam.ParamType.NUMBER, pColMap);
           
            return locStructArr;
        }

        /**
         * Nowy wiersz zaczyna się, gdy zmienia się ProductId.
         */
        @Override
        public boolean isNewRow(final UdrRowConverter.UdrColumnMap pColMap, final Object[] pRowArray, final Object[] pPartArray) {
            // A new product record starts when the integer ProductId changes between consecutive
            // rows.
            final UdrRowConverter.UdrColumnMapItem locIndex = pColMap.get("ProductId");
            if (UdrFactory.getKeyIdAsInt(pRowArray[locIndex.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(pPartArray[locIndex.getColumnNumber()]))
                return true;
            else
                return false;
        }

        @Override
        public void notifyMainResultSetClosed() {
            // Closing the shared category iterator here ties its lifetime to the main product
            // result.
            if (locItCat != null) locItCat.close();
        }
    }
}
