package pl.com.galnolix.kk20db;
import java.util.ArrayList;
import java.util.Map;
import pl.com.galnolix.pos72db.TProductRecForMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibProduct {

    /**
     * Writes the VAT rate and five prices of one product by its id and stamps LastUpdate. Price2
     * takes the net field while the others take gross fields. No transaction is opened here.
     */
    public static void writeProductPricesWithVatId(final UdrStruct productStruct, final ISqlDbResource sqlDbResource, final IUdrIdFactory pAddParamIdFactory, final boolean pOpenIfClosed) throws UdrException, ESqlDbException {
        try {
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
            // The resource is released even when the write throws, but only if this call was
            // allowed to open it.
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

                // The cached map, not the database, decides between insert and update: an id
                // missing from the map is always inserted, even if a row with that id exists in
                // the table.
                if (!lProductIsIncludedInProductsMap) {
                    //Inserting new product

                    lSqlParams = addParams(productStruct, true,
                            sqlDbResource, controllerId, groupId, ownerId, idFactory);
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId", lProductIdFromWS));

                    String lSqlProductWrite = "";
                    // Explicit product ids cannot be inserted into an MS SQL Server identity
                    // column unless IDENTITY_INSERT is on, so the switch is put in the same batch
                    // ahead of the insert; other engines get the plain insert.
                    if (sqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        lSqlProductWrite = "SET IDENTITY_INSERT product ON;";
                    }

                    lSqlProductWrite += insertProductWithIdQuery();
                    TSqlDbNamedFactory.write(sqlDbResource, lSqlProductWrite, lSqlParams, "", false);

                    // The product id sent in the struct becomes the database key, and the new
                    // record is put in the shared map at once so the barcode step below finds it
                    // and records its codes.
                    lProductId = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(lProductIdFromWS);
                    TProductRecForMap lProductRecForMap = new TProductRecForMap(lProductId);
                    pProductMap.put(lProductIdFromWS, lProductRecForMap);

                    //correcting SEQUENCE to exclude errors in POSTGRESQL
                    try {
                        // The insert bypasses the PostgreSQL sequence, so it is moved to the
                        // current maximum id so that later inserts relying on the sequence do not
                        // collide with ids written here. A failure here is swallowed and does not
                        // roll back the product insert.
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

                    lSqlParams = addParams(productStruct, true,
                            sqlDbResource, controllerId, groupId, ownerId, idFactory);
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId", lProductIdFromWS));
                    // Both ProductId parameters carry the same number, because lProductId was
                    // built from the same integer key of the map.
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
                // Package link: a PackageExtId that resolves to a product sets PackageId; one that
                // does not resolve, including a lookup that throws, clears PackageId rather than
                // failing the write.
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
                    // Without PackageExtId, only an existing product has its PackageId cleared; a
                    // newly inserted product keeps whatever the insert wrote.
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

            // For an existing product the cached barcode list and the stored barcodes are both
            // dropped before the incoming ones are added, so the incoming Barcodes table replaces
            // the old set rather than merging with it.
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

                // Barcodes is read without a hasField check, so a struct lacking it fails here and
                // rolls back the whole product.
                final UdrTable lBarcodeTable = productStruct.getFieldTableValue("Barcodes");

                for (int lBarcodeNo = 0; lBarcodeNo < lBarcodeTable.getCount(); ++lBarcodeNo) {
                    lSqlParams = new ArrayList<>();
                    final UdrStruct lBarcodeRec = (UdrStruct) lBarcodeTable.getValue(lBarcodeNo);
                    lSqlParams.add(TSqlDbNamedFactory.createParam("Code", lBarcodeRec.getFieldStringValue("Code")));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("ProductId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(lProductId)));
                    // Every barcode is inserted as non-default; the default one, if any, is marked
                    // by the separate update below, which must run after all inserts so its code
                    // already exists.
                    lSqlParams.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
                    lSqlParams.add(TSqlDbNamedFactory.createParam("Multiplier", lBarcodeRec.getFieldBigDecimalValue("Multiplier")));

                    String lBarcodeSql;
                    // Pricelevel and ProductName are bound only when both are present, and a
                    // different insert statement is chosen to match the bound parameters.
                    if (lBarcodeRec.hasField("Pricelevel") && lBarcodeRec.hasField("ProductName")) {
                        lSqlParams.add(TSqlDbNamedFactory.createParam("Pricelevel", lBarcodeRec.getFieldIntegerValue("Pricelevel")));
                        lSqlParams.add(TSqlDbNamedFactory.createParam("ProductName", lBarcodeRec.getFieldStringValue("ProductName")));
                        lBarcodeSql = insertBarcodeQuery(true);
                    } else {
                        lBarcodeSql = insertBarcodeQuery(false);
                    }
                    TSqlDbNamedFactory.write(sqlDbResource, lBarcodeSql, lSqlParams, "", false);
                    if (lProductRecForMap != null) {//adding not default barcode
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

            // Category values of an existing product are deleted whether or not the struct carries
            // Categories, so an absent Categories field leaves the product with none.
            if (lProductIsIncludedInProductsMap) {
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
                        // Each category is looked up by its external value id; a value that cannot
                        // be read ends the write and rolls back everything done so far.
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

            // Commit happens only after the product, package link, barcodes and categories have
            // all been written; any of the exceptions caught below rolls back the whole set.
            locCommitTransaction(sqlDbResource);
        } catch (final EDbNoneTransactionException e) {
            // Each error type is rolled back and rethrown as EDataExchangeException with the
            // original as cause. The map entries and barcode lists changed above are not undone by
            // the rollback.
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
                // The resource is released only when the caller asked for it to be opened on
                // demand; otherwise the caller keeps owning it.
                sqlDbResource.release();
            }
        }
    }

}
