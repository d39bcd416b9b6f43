package pl.com.galnolix.kk20db;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import pl.com.galnolix.pos72db.TProductRecForMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibProduct {

    /**
     * Reduces a row to a single LastUpdate DATE column at index 0. It is used only to find out
     * whether a product row exists.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aColumnMap) {
            UdrRowConverter.UdrColumnMap cMap = UdrFactory.createColumnMap();
            cMap.put("LastUpdate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
            return cMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap aSource, Object[] aRow) throws UdrException {
            Object[] row = new Object[1];
            // The cast fails with ClassCastException if the driver returns a type other than
            // java.sql.Date for LastUpdate.
            row[0] = ((Date) aRow[aSource.get("LastUpdate").getColumnNumber()]);
            return row;
        }
    }

    public static void dataExchangeProductsWrite(List<UdrStruct> aProducts, ISqlDbResource aSqlResource, String aCompanyId,
                                                 Map<Integer, TProductRecForMap> aProductsMap, List<UdrIdentifier> aUnitNameIds, List<UdrIdentifier> aVatRateIds,
                                                 List<UdrIdentifier> aGroupIds, IUdrIdFactory aUdrIdFactory, boolean aRelease) throws EDataExchangeException {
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
                    // The map is keyed by the incoming integer ProductId and decides insert or
                    // update. After an insert the new id is put into it, so a duplicate ProductId
                    // later in the same batch is treated as an update of the row just inserted.
                    if (aProductsMap.containsKey(productIntId)) {
                        productId = aProductsMap.get(productIntId).getId();
                        productExists = true;
                    }

                    if (productExists == false) {
                        // The three id lists are indexed in step with aProducts, so each must hold
                        // at least aProducts.size() entries, and entry i must belong to product i.
                        params = addParams(product, true, aSqlResource, aUnitNameIds.get(i), aVatRateIds.get(i), aGroupIds.get(i), aUdrIdFactory);
                        params.add(TSqlDbNamedFactory.createParam("ProductId", productIntId));
                        String extension = "";
                        if(aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                            extension = "SET IDENTITY_INSERT product ON;";
                        }
                        // On MS SQL Server an explicit ProductId cannot be inserted into an
                        // identity column unless IDENTITY_INSERT is switched on for the table, so
                        // the statement is prefixed in the same batch. Other engines get an empty
                        // prefix.
                        TSqlDbNamedFactory.write(aSqlResource, extension + insertProductWithIdQuery(), params, "", false);
                        productId = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(productIntId);

                        TProductRecForMap productRecForMap = new TProductRecForMap(productId);
                        aProductsMap.put(productIntId, productRecForMap);
                    } else {
                        // The result is discarded, so this call matters only for its side effects
                        // or for the exceptions it raises before the update runs.
                        productReadById(aUdrIdFactory, productId, aSqlResource, aUdrIdFactory, false);
                        params = addParams(product, true, aSqlResource, aUnitNameIds.get(i), aVatRateIds.get(i), aGroupIds.get(i), aUdrIdFactory);
                        params.add(TSqlDbNamedFactory.createParam("ProductId", productIntId));
                        // ProductId is added a second time, taken from the stored identifier. Both
                        // entries carry the same integer because the identifier was looked up by
                        // that same key.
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

                // The package link is resolved by external id. A lookup that fails with
                // ESqlDbException is treated like a missing package, which sets PackageId to NULL
                // instead of aborting the batch. A new product without PackageExtId is left
                // untouched, and an existing product without it has its link cleared.
                try {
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

                // For an existing product, all stored barcodes and the in-memory barcode list are
                // cleared first, so the Barcodes table below fully replaces them instead of adding
                // to them.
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
                    // Barcodes is read unconditionally, so every product in the batch must carry
                    // that table, even if it is empty.
                    UdrTable barcodes = product.getFieldTableValue("Barcodes");
                    for (int j = 0; j < barcodes.getCount(); j++) {
                        ArrayList barcodeParams = new ArrayList<>();
                        UdrStruct barcode = (UdrStruct) barcodes.getValue(j);
                        barcodeParams.add(TSqlDbNamedFactory.createParam("Code", barcode.getFieldStringValue("Code")));
                        barcodeParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productId)));
                        // Every barcode is inserted as non-default. The default one is set
                        // afterwards by DefaultBarcode, which must match a Code inserted here to
                        // have any effect.
                        barcodeParams.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
                        barcodeParams.add(TSqlDbNamedFactory.createParam("Multiplier", barcode.getFieldBigDecimalValue("Multiplier")));

                        // The extended insert is used only when both Pricelevel and ProductName
                        // are present. A barcode that has only one of them falls back to the plain
                        // insert.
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
                
                // Category values are replaced the same way as barcodes: the old links of an
                // existing product are deleted first, then every entry in Categories is inserted.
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
                            // Each category value must already exist under its external id. If it
                            // cannot be found, the whole batch is rolled back.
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
                // Rows were inserted with explicit ProductId values, so the PostgreSQL sequence
                // behind product.productid may lag behind the table. Moving it to max(productId)
                // keeps later inserts that take the default id from colliding with imported ids.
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
            // The resource is released only when the caller passes aRelease. Otherwise the caller
            // still owns it after commit or rollback.
            if (aRelease == true) {
                aSqlResource.release();
            }
        }
    }

    /**
     * getDate() is used as the timestamp function for every engine this class writes to.
     */
    private static String getUpdateProducer() {
        return "UPDATE Product SET ProducerId=:ProducerId,LastUpdate=getDate() WHERE ProductId=:ProductId";
    }

    private static String getClearProducer() {
        return "UPDATE Product SET ProducerId=NULL,LastUpdate=getDate() WHERE ProductId=:ProductId";
    }

    public static void updateProducerIdForProduct(UdrIdentifier aIdProducer, UdrIdentifier aIdProduct,
                                                  IUdrIdFactory udrIdFactory, ISqlDbResource aDataBase, boolean release)
            throws EDataExchangeException , UdrException, ESqlDbException {


        ISqlDbResource dataBase = null;
        ArrayList param;
        param = null;


        dataBase = aDataBase;
        try {
            param = new ArrayList<>();
            param.add(TSqlDbNamedFactory.createParam("ProductId",
                    udrIdFactory.getIntFromId(aIdProduct)));

            // A null identifier and an identifier that reports isNull both clear the producer.
            // Only a real id is written.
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

        boolean isProductAddresed = true;

        try {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("ProductId",-1));

            TSqlDbNamedFactory.readStructWithRowConv(aSqlResource, getIsProduct(), params,
                        new TLastUpdateConverter(), "", false);
            // This line is reached only when the read succeeds, which means the product already
            // exists and must not be inserted again.
            isProductAddresed = false;
        } catch (ESqlDbException e) {
            // towar nie istnieje - zostanie dodany
        }
        if(isProductAddresed == false) {
            if (aRelease) {
                aSqlResource.release();
            }
            return false;
        }

        String SQLQuery;
        // MS SQL Server needs IDENTITY_INSERT to store the fixed id -1, and the minimum group,
        // unit and VAT ids are read into variables first. Other engines take the same minimums
        // through inline subqueries. In both cases at least one row must exist in ProductGroup,
        // UnitName and VatRate, or the foreign key columns receive NULL.
        if(aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            SQLQuery = "declare @a int";
            SQLQuery = SQLQuery + " declare @b int";
            SQLQuery = SQLQuery + " declare @c int";
            SQLQuery = SQLQuery + " set @a = (Select Min(GroupId) from ProductGRoup)";
            SQLQuery = SQLQuery + " set @b = (select Min(UnitNameId) from UnitName)";
            SQLQuery = SQLQuery + " set @c = (select min(VatRateId) from vatrate)";
            SQLQuery = SQLQuery + " SET IDENTITY_INSERT product ON ";
            SQLQuery = SQLQuery + " insert into product(ProductId,IsActive,GroupId,UnitNameId,VatRateId,Name,Price1,ProductType,Creation,LastUpdate,AbbrevName,Price2,Price3,Price4,QuantityRequired,WeightRequired,Pkwiu,PriceModifyLevel,IsExisable,AdditionalFiscalPrinter,KitchenPrinterNumber,ExternalId,Tara,CustomerAge,MarginDifferenceType,SellPriceDifferenceType,BuyPriceDifferenceType,LotControl,SerialNumberRequired,MonthLimit)";
            SQLQuery = SQLQuery + "values(-1       ,1       ,";
            SQLQuery = SQLQuery + "@a,";
            SQLQuery = SQLQuery + "@b,";
            SQLQuery = SQLQuery + "@c,";
            SQLQuery = SQLQuery + "'";
            SQLQuery = SQLQuery + "<Towar nieustalony>',0.0,0,getDate(),getDate(),";
            // The twenty zeros fill the columns from AbbrevName through MonthLimit, in the order
            // listed in the column list.
            SQLQuery = SQLQuery + "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)";
        } else {
            SQLQuery = "insert into product(ProductId,IsActive,GroupId,UnitNameId,VatRateId,Name,Price1,ProductType,Creation,LastUpdate,AbbrevName,Price2,Price3,Price4,QuantityRequired,WeightRequired,Pkwiu,PriceModifyLevel,IsExisable,AdditionalFiscalPrinter,KitchenPrinterNumber,ExternalId,Tara,CustomerAge,MarginDifferenceType,SellPriceDifferenceType,BuyPriceDifferenceType,LotControl,SerialNumberRequired,MonthLimit)" +
                "             values(-1       ,1       ,(Select Min(GroupId) from ProductGRoup),(select Min(UnitNameId) from UnitName),(select min(VatRateId) from vatrate),'<Towar nieustalony>',0.0,0,getDate(),getDate()," +
                "             0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)";
        }

        try {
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

    /**
     * A product whose external id cannot be found is skipped silently, and the empty transaction
     * is still committed.
     */
    public static void dataExchangeProductDelete(String aExternalId, ISqlDbResource aSqlResource, boolean aRelease, IUdrIdFactory udrIdFactory, String aUrnSystemTypeEndpoint) throws EDataExchangeException {
        try {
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
            locStartTransaction(aSqlResource);

            // Both statements share one transaction, so either both take effect or neither does.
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

    /**
     * aRelease is passed to write and is also checked in the finally block, so with true the
     * resource may be released twice.
     */
    static void dataExchangeTouchLastUpdate(ISqlDbResource aSqlResorce, UdrIdentifier aProductId, boolean aRelease) throws ESqlDbException {
        try {
            ArrayList arg = TSqlDbNamedFactory.createOneIntIdParamList("ProductId", aProductId, JCentralDbControllerFactory.getUdrIdFactory());
            TSqlDbNamedFactory.write(aSqlResorce, setLastUpdate(), arg, "", aRelease);
        } finally {
            if(aRelease) {
              aSqlResorce.release();
            }
        }
    }

}
