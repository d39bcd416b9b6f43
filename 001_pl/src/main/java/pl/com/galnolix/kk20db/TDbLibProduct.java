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

/**
 * Biblioteka do Obslugi Produktow.
 *
 */
public class TDbLibProduct {

    //####################################################################################################
    //Produkty
    private static String selectProductIdQuery() {
        String selectQuery;
        selectQuery = "Select ProductId FROM Product";
        return selectQuery;
    }
    private static String selectProductIdQuerySinceLastUpdate() {
        return selectProductIdQuery() + " WHERE LASTUPDATE>=:LASTUPDATE";
    }
    private static String selectProductIdQueryForProducerId() {
        return selectProductIdQuery() + " WHERE producerId=:producerId";
    }
    /**
     * Skladnia Zapytan do Bazy
     *
     */
    private static String selectQuery() {
        String selectQuery;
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
        // The nested subqueries join Product to category values, then barcodes, then VAT and
        // tariffs. A product therefore yields one row for each combination of category value,
        // barcode and tariff entry. Readers must merge consecutive rows that share a ProductId.
        selectQuery = selectQuery +"zap2.*  from (select   CategoryValue.CategoryId as CategoryId,CategoryValue.Name as CategoryValueName, "
                + " zap1.*  from (select   productCategoryValue.categoryValueId,  Product.* from Product  LEFT JOIN productCategoryValue on Product.productid=productCategoryValue.productid) as zap1  LEFT JOIN CategoryValue on  zap1.CategoryValueId= CategoryValue.CategoryValueid) as zap2  LEFT JOIN barcode on zap2.productid = barcode.productid ) as zap3  LEFT JOIN VatRate on zap3.VatRateId = VatRate.VatRateId  LEFT OUTER JOIN TariffProducts on zap3.productid= TariffProducts.ProductId LEFT OUTER JOIN Tariff ON TariffProducts.TariffId=Tariff.TariffId AND Tariff.TariffType=1";

        return selectQuery;
    }
    
    /**
     * Lighter query. VAT is read through TOP 1 subqueries rather than joins, and categories and
     * tariffs are left out. The result is one row per barcode, or one row with null barcode
     * columns for a product that has none.
     */
    private static String selectQueryForBuffer() {
        StringBuilder selectQuery = new StringBuilder();

        selectQuery.append("SELECT ");
        // TOP 1 guarantees a single value even if VatRateId matched more than one VatRate row, so
        // the row count is set only by the barcode join.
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
        // Ordering by productid keeps all joined rows of one product adjacent. categoryValueId
        // then groups its category rows inside that block.
        selectAllconectedQuery = selectQuery() + "  order by zap3.productid ,categoryValueId";
        return selectAllconectedQuery;

    }

    private static String selectAllForBufferOnly() {
        String selectAllconectedQuery;
        selectAllconectedQuery = selectQueryForBuffer() + "  order by Product.productid ";
        return selectAllconectedQuery;

    }

    private static String selectAllForSynchOnly(boolean onlyChanged) {
        String selectAllConnectedQuery = selectQuery();
        if (onlyChanged) {
            // A row counts as changed when LastUpdate differs from the sync stamp, or when it has
            // never been synced (NULL). Setting LastUpdateKk20Synch equal to LastUpdate marks a
            // product as synced.
            selectAllConnectedQuery += " WHERE zap3.LASTUPDATE<>LastUpdateKk20Synch OR LastUpdateKk20Synch is NULL";
        }
        // Appended after the optional WHERE, so the clause order stays valid in both branches.
        selectAllConnectedQuery += " ORDER BY zap3.productId";
        return selectAllConnectedQuery;
    }


    /**
     * Excludes the product being edited, so a product keeps its own barcode without counting as a
     * duplicate. A result above zero means another product has this code.
     */
    private static String getCountOfProductsWithBarcodeAndId() {
        String query = "Select count(P.ProductId)as Ile from Product P, Barcode B where P.ProductId=B.ProductId and B.Code=:Code and P.ProductId<>:ProductId";
        return query;
    }

    private static String getCountOfProductsWithBarcode() {
        String query = "Select count(P.ProductId)as Ile from Product P, Barcode B where P.ProductId=B.ProductId and B.Code=:Code";
        return query;
    }

    private static String getCountOfProductsWithNameAndId() {
        // LOWER is applied only to the column. The caller must pass :Name already in lower case,
        // or matching is case-sensitive on the parameter side.
        String query = "Select count(P.ProductId)as Ile from Product P where LOWER(P.Name)=:Name and P.ProductId<>:ProductId";
        return query;
    }

    private static String getCountOfProductsWithName() {
        String query = "Select count(P.ProductId)as Ile from Product P where LOWER(P.Name)=:Name";
        return query;
    }

    private static String selectAllconectedbyProductExtId() {
        String selectAllconectedQuery;
        selectAllconectedQuery = selectQuery() + "  WHERE  zap3.ExternalId =:ExternalId ORDER BY zap3.productid ,categoryValueId";
        return selectAllconectedQuery;
    }

    private static String selectAllconectedbyProductId() {
        String selectAllconectedQuery;
        selectAllconectedQuery = selectQuery() + "  WHERE  zap3.productid =:productid "
                + " ORDER BY zap3.productid ,categoryValueId";
        return selectAllconectedQuery;
    }

    ////---------------------------------------------------------------------
    ///------------Deklaracje Zapytan do Bazy--------------------------
    ////---------------------------------------------------------------------
    private static String insertProductQuery() {
        String insertProductQuery;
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
        return insertProductQuery + ",:QuantityRequired,:WeightRequired,:CustomerAge";
    }
    private static String insertNowDateQuery() {
        // LastUpdateKk20Synch stays NULL, so a newly created product is always picked up by the
        // onlyChanged sync query.
        return insertProductQuery() + ",getDate(),getDate(),NULL)";
    }
    private static String insertWithDateQuery() {
        // The caller sets LastUpdate and LastUpdate2 separately. Passing the same value for both
        // stores the product as already synced.
        return insertProductQuery() + ",getDate(),:LastUpdate,:LastUpdate2)";
    }

    /**
     * The ProductId is supplied explicitly and no LastUpdateKk20Synch is written. When
     * getLastUpdateFromCaller is false, LastUpdate comes from the database clock. Creation always
     * comes from the caller.
     */
    private static String insertProductWithIdAndDateQuery(boolean getLastUpdateFromCaller) {
        String insertProductQuery;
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
        // The trailing comma is needed because both branches below start with :Creation.
        insertProductQuery += ",:QuantityRequired,:WeightRequired,:CustomerAge,";
        if (getLastUpdateFromCaller) {
            insertProductQuery+= ":Creation,:LastUpdate,:ProductId)";
        } else {
            insertProductQuery+= ":Creation,getDate(),:ProductId)";
        }
        return insertProductQuery;
    }

    /**
     * SET list only. It has no WHERE clause, so every caller must append one with ProductId. Used
     * alone, it would update every product.
     */
    private static String updateProductQuery() {
        String updateProductQuery;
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

        updateProductQuery = updateProductQuery + ",QuantityRequired = :QuantityRequired , WeightRequired  =:WeightRequired, CustomerAge = :CustomerAge  ";
        return updateProductQuery;
    }

    private static String updateProductNowDateQuery() {
        // Only LastUpdate is refreshed. Creation and the sync stamp are kept.
        return updateProductQuery() + ",LastUpdate=getdate() WHERE ProductId=:ProductId";
    }
    /**
     * When true, the caller supplies both stamps; equal values mean the product counts as synced.
     * When false, LastUpdate comes from the server clock and the sync stamp is left unchanged, so
     * the row shows up as changed.
     */
    private static String updateProductWithDateQuery(boolean isLastUpdateKk20Synch) {
        if (isLastUpdateKk20Synch) {
            return updateProductQuery() + ",Creation=:Creation,LastUpdate=:LastUpdate,LastUpdateKk20Synch=:LastUpdate2 WHERE ProductId=:ProductId";
        } else {
            return updateProductQuery() + ",Creation=:Creation,LastUpdate=getDate() WHERE ProductId=:ProductId";
        }
    }


    /**
     * Reverses the soft delete. It also bumps LastUpdate so the restore gets synchronised.
     */
    private static String restoreQuery() {
        String restoreQuery;
        restoreQuery = "UPDATE Product "
                + "SET  IsActive=1,LastUpdate=getdate() "
                + "WHERE ProductId=:ProductId";

        return restoreQuery;
    }

    /**
     * Soft delete: the row stays and only IsActive is cleared. LastUpdate is bumped so the change
     * reaches readers filtering by date or by sync state.
     */
    private static String deleteQuery() {
        String deleteQuery;
        deleteQuery = "UPDATE Product "
                + "SET  IsActive=0,LastUpdate=getdate() "
                + "WHERE ProductId=:ProductId";

        return deleteQuery;
    }

    private static String getIsProduct() {
        String updateProductQuery;
        updateProductQuery = "Select LastUpdate from Product WHERE ProductId=:ProductId";
        return updateProductQuery;
    }

    private static String receiptProductQuery() {
        String query;
        // Inner joins are used here. A product without a barcode, unit or VAT rate returns no
        // rows, and one with several barcodes returns one row per barcode.
        query = " select P.*, VR.IsActive as VRIsActivate,VR.Value, UN.IsActive as UNIsActive, UN.Precission,UN.Name as UNName, B.Code,B.Multiplier,B.IsDefault";
        query+= ",b.ProductName as BarcodeProductName ,b.PriceLevel as BarcodePriceLevel";
        query+= " from Product P";
        query+= " join UnitName UN on (P.UnitNameId = UN.UnitNameId)";
        query+= " join VatRate VR on (P.VatRateId=VR.VatRateId)";
        query+= " join Barcode B on (P.ProductId=B.ProductId)";
        query+= " where P.ProductId =:ProductId";
        return query;
    }


    /**
     * Writes the soft delete inside its own transaction. Any exception rolls it back and is
     * rethrown as ESqlDbException. The resource is released in every case, so the caller must not
     * reuse it afterwards.
     */
    public static UdrStruct productDeleteById(UdrIdentifier productid, ISqlDbResource resource,
            IUdrIdFactory udrIdFactory, String tableToSynch) throws ESqlDbException, EDbNoneTransactionException {
        try {
            locStartTransaction(resource);
            TSqlDbNamedFactory.write(resource, deleteQuery(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productid, JCentralDbControllerFactory.getUdrIdFactory()),
                    "", false);
            ArrayList paramList = new ArrayList<>();
            try {
                paramList.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productid)));
            } catch (UdrException exception) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById ", exception);
            }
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
        // The result is built only after a successful commit. It reports the id with
        // IsDeleted=true.
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("ProductId", productid);
        struct.addBooleanValue("IsDeleted", true);

        return struct;
    }

    /**
     * Same flow as the delete: one transaction, rollback and wrap on any exception, and the
     * resource is always released.
     */
    public static UdrStruct productRestoreById(UdrIdentifier productid, ISqlDbResource resource,
            String tableToSynch, IUdrIdFactory udrIdFactory) throws ESqlDbException, EDbNoneTransactionException {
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
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("ProductId", productid);
        struct.addBooleanValue("IsDeleted", false);
        return (UdrStruct) struct;
    }

    private static String packageWriteQuery() {
        String query;
        query = "Update Product set PackageId=:PackageId where ProductId=:ProductId";
        return query;
    }

    /**
     * A null packageid is written as SQL NULL, which clears the product's package mapping instead
     * of failing on id conversion.
     */
    public static void packageMappingWrite(UdrIdentifier productid, UdrIdentifier packageid, ISqlDbResource resource) throws ESqlDbException, EDbNoneTransactionException {

        try {
            locStartTransaction(resource);
            ArrayList paramList = new ArrayList<>();
            // Id conversion runs inside the transaction, so a conversion failure also triggers the
            // rollback.
            paramList.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productid)));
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

    /**
     * The release-on-close flag is true, and the finally block also releases the resource when the
     * call returns or throws.
     */
    public static UdrClosableIterator productReadIdList(ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        try {
            ArrayList paramsList = new ArrayList<>();
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQuery(), paramsList,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ProductId", "ProductId"), true);
        } finally {
            resource.release();
        }
    }

    /**
     * Leaves resource ownership to the caller through releaseResource. Nothing is released here.
     */
    public static UdrClosableIterator productReadIdList(ISqlDbResource resource, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException {
        ArrayList paramsList = new ArrayList<>();
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQuery(), paramsList,
                TSqlDbNamedFactory.createOneIntUdrRowConverter("ProductId", "ProductId"), releaseResource);
    }

    /**
     * Returns 0 when no row comes back or the value cannot be read as an integer. Other database
     * errors propagate.
     */
    public static int readAllProductsCount(ISqlDbResource resource) throws ESqlDbException {
        int count = 0;
        try {
            UdrStruct readStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                    "SELECT COUNT(ProductId) as LocCount FROM Product", new ArrayList<>(),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);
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
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, "SELECT ProductId,PackageId FROM Product",
                    TSqlDbNamedFactory.createEmptyParamList(),
                    TSqlDbNamedFactory.createTwoUdrIdentifierRowConverter("ProductId", "PackageId", udrIdFactory), true);
        } finally {
            resource.release();
        }
    }

    /**
     * Includes products whose LastUpdate equals the given date (>=), so an item stamped at the
     * boundary is read again rather than missed.
     */
    public static UdrClosableIterator productReadIdListSinceLastUpdate(ISqlDbResource resource, IDateTime date, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(date),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("ProductId", "ProductId"), true);
        } finally {
            resource.release();
        }
    }
    /**
     * The row converter produces UdrIdentifier values through udrIdFactory, while the overloads
     * below pass a null converter.
     */
    public static UdrClosableIterator productReadIdListForProducerIdWithUdrIdentifiers(int producerId, ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException {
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
        try {
            ArrayList paramsList = new ArrayList<>();
            paramsList.add(TSqlDbNamedFactory.createParam("producerId", producerId));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQueryForProducerId(), paramsList,
                    null, true);
        } finally {
            resource.release();
        }
    }

    /**
     * The producer id is converted to an int before querying. A conversion failure surfaces as
     * UdrException, and the resource is still released.
     */
    public static UdrClosableIterator productReadIdListForProducerId(UdrIdentifier producerId,
            ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException {
        try {
            ArrayList paramsList = new ArrayList<>();
            paramsList.add(TSqlDbNamedFactory.createParam("producerId", udrIdFactory.getIntFromId(producerId)));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectProductIdQueryForProducerId(), paramsList,
                    null, true);
        } finally {
            resource.release();
        }
    }
    /**
     * Sorted by ProductId, so products sharing an article come back in a stable order.
     */
    private static String getProductIdsByArticleId() {
        return "SELECT ProductId FROM Product WHERE ArtId=:ArtId ORDER BY ProductId";
    }
    /**
     * MAX over no rows gives NULL, so a producer with no products yields a null value rather than
     * zero.
     */
    private static String getMAxProdArtCountOfCustomer(){
        return "SELECT MAX(ProdArtCount) as MaxProdArtCount FROM Product WHERE ProducerId=:ProducerId";
    }

    /**
     * A count above zero means another product of the same producer already uses this
     * ProdArtCount. The product itself is excluded.
     */
    private static String isProdArtCountTakenByOther(){
        return "SELECT count(productId) as isTaken FROM Product WHERE ProducerId=:ProducerId and ProductId<>:ProductId and ProdArtCount=:ProdArtCount";
    }
}
