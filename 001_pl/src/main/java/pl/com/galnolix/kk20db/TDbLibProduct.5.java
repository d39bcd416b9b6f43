package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.updates.KK20DatabaseDefinition;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibProduct {

    /**
     * Builds the named parameter list shared by the product insert and update statements. Each
     * parameter name must match a placeholder in the SQL; parameters with no matching placeholder,
     * such as ArtId or LotControl here, are added regardless.
     */
    private static ArrayList<ISqlDbStatementNamedParam> addParams(UdrStruct ds,
                                                                  boolean external, ISqlDbResource dbRes,
                                                                  UdrIdentifier vrId, UdrIdentifier unId, UdrIdentifier pgId, IUdrIdFactory idFactory) throws ESqlDbException {
        ArrayList ret = new ArrayList();
        try {
            // A record with no IsDeleted field counts as active; IsDeleted true maps to IsActive
            // 0.
            int isActive = 1;
            if (ds.hasField("IsDeleted")) {
                isActive = ds.getFieldBooleanValue("IsDeleted") ? 0 : 1;
            }
            ret.add(TSqlDbNamedFactory.createParam("IsActive", isActive));
            ret.add(TSqlDbNamedFactory.createParam("Name", ds.getFieldStringValue("Name")));
            // External records carry external ids for VAT rate, unit and group, which are resolved
            // to local identifiers through the external lookups. An identifier passed in by the
            // caller is used as is, and its lookup is skipped.
            if (external) {
                try {
                    if (vrId == null) {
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
                    // Resolved external identifiers are converted with the controller's shared id
                    // factory, not the idFactory argument used on the internal path.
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
            ret.add(TSqlDbNamedFactory.createParam("Price1", ds.getFieldBigDecimalValue("Price1Brutto")));
            ret.add(TSqlDbNamedFactory.createParam("Price2", ds.getFieldBigDecimalValue("Price2Netto")));
            ret.add(TSqlDbNamedFactory.createParam("Price3", ds.getFieldBigDecimalValue("Price3Brutto")));
            ret.add(TSqlDbNamedFactory.createParam("Price4", ds.getFieldBigDecimalValue("Price4Brutto")));
            ret.add(TSqlDbNamedFactory.createParam("Price5", ds.getFieldBigDecimalValue("Price5Brutto")));
            // The three difference-type fields are optional and are bound as typed INTEGER nulls
            // when absent, so the column receives NULL rather than a default.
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
            // Optional foreign keys are bound as INTEGER null both when the field is absent and
            // when it holds a null identifier, because getIntFromId is only called on a present
            // value.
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

            // Optional numeric and flag fields default to 0 when absent, unlike the difference
            // types, which become NULL.
            if (ds.hasField("ArticleType")){
                ret.add(TSqlDbNamedFactory.createParam("ArticleType", ds.getFieldIntegerValue("ArticleType")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("ArticleType", 0));
            }

            if (ds.hasField("ProdArtCount")){
                ret.add(TSqlDbNamedFactory.createParam("ProdArtCount", ds.getFieldIntegerValue("ProdArtCount")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("ProdArtCount", 0));
            }

            // A missing minimum price is stored as zero.
            if (ds.hasField("PriceMinBrutto")){
                ret.add(TSqlDbNamedFactory.createParam("PriceMin", ds.getFieldBigDecimalValue("PriceMinBrutto")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("PriceMin", BigDecimal.ZERO));
            }
            
            ret.add(TSqlDbNamedFactory.createParam("ProductType", ds.getFieldIntegerValue("Type")));
            // For external data, PriceModifyLevel values 0 and 1 are swapped before storing (0
            // becomes 1, 1 becomes 0); any other level passes through unchanged. Internal data is
            // stored as given.
            if (external) {
                // dla danych zewnetrznych poziomy 0 i 1 sa zamienione
                int priceModifyLevel = ds.getFieldIntegerValue("PriceModifyLevel");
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
            // A missing AbbrevName or ExternalId is bound as an empty string, not NULL.
            if (ds.hasField("AbbrevName")) {
                ret.add(TSqlDbNamedFactory.createParam("AbbrevName", ds.getFieldStringValue("AbbrevName")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("AbbrevName", ""));
            }
            if (ds.hasField("ExternalId")) {
                ret.add(TSqlDbNamedFactory.createParam("ExternalId", ds.getFieldStringValue("ExternalId")));
            } else {
                ret.add(TSqlDbNamedFactory.createParam("ExternalId", ""));
            }

            // Boolean flags are stored as integers 1 or 0; a missing field is treated as false.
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

            // The month limit parameter is built from the database definition's field name, with
            // null as the fallback value.
            ret.add(DbFactory.getParam(ds, KK20DatabaseDefinition.Product.MONTH_LIMIT_FIELD, null));

            return ret;
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes)   " + e.getMessage(), e);
        }
    }

    /**
     * Inserts a product with an explicit ProductId. Creation and LastUpdate are both set by the
     * database clock. The :Pkwiu placeholder is bound from the parameter named PKWIU.
     */
    private static String insertProductWithIdQuery() {
        String query = "INSERT INTO Product(IsActive, Name,  VatRateId ,UnitNameId,GroupId ,Price1, Price2, Price3,Price4,Price5, ProductType , PriceModifyLevel,Pkwiu, IsExisable, AdditionalFiscalPrinter,KitchenPrinterNumber, AbbrevName,MarginDifferenceType,BuyPriceDifferenceType,SellPriceDifferenceType,Desc1,Desc2,Desc3,Desc4,CKU,idx,IndexAdd,ProducerId,ProductId,Creation,LastUpdate"
                                    +",QuantityRequired,WeightRequired,CustomerAge";
        query += " ) "
                + "VALUES (:IsActive,:Name,:VatRateId,:UnitNameId,:GroupId,:Price1,:Price2,:Price3,:Price4,:Price5,:ProductType,:PriceModifyLevel,:Pkwiu,:IsExisable,:AdditionalFiscalPrinter,:KitchenPrinterNumber,:AbbrevName,:MarginDiffType,:BuyPriceDiffType,:SellPriceDiffType,:Desc1,:Desc2,:Desc3,:Desc4,:CKU,:Index,:IndexAdd,:ProducerId,:ProductId,getDate(),getDate()";
        query += ",:QuantityRequired,:WeightRequired,:CustomerAge";
        query += ")";
        return query;

    }

    /**
     * Updates every editable product column by ProductId and refreshes LastUpdate. Unlike the
     * insert, this statement also writes ExternalId.
     */
    private static String updateProductWithIdQuery() {
        String query = "UPDATE Product SET  IsActive=:IsActive,Name=:Name,VatRateId =:VatRateId ,UnitNameId=:UnitNameId, GroupId=:GroupId "
                + ",Price1=:Price1, Price2=:Price2, Price3=:Price3,Price4=:Price4,Price5=:Price5, ProductType=:ProductType , PriceModifyLevel=:PriceModifyLevel,Pkwiu=:Pkwiu, IsExisable=:IsExisable, AdditionalFiscalPrinter=:AdditionalFiscalPrinter,KitchenPrinterNumber=:KitchenPrinterNumber, AbbrevName=:AbbrevName,MarginDifferenceType=:MarginDiffType,BuyPriceDifferenceType=:BuyPriceDiffType,SellPriceDifferenceType=:SellPriceDiffType "
                + ",LastUpdate=getdate() , ExternalId =:ExternalId,Desc1=:Desc1,Desc2=:Desc2,Desc3=:Desc3,Desc4=:Desc4,CKU=:CKU,"
                + "Idx=:Index,IndexAdd=:IndexAdd,ProducerId=:ProducerId";
        query += ",QuantityRequired=:QuantityRequired,WeightRequired=:WeightRequired,CustomerAge=:CustomerAge";
        query += " WHERE ProductId=:ProductId";
        return query;
    }

    /**
     * Updates only the five prices for active products with the given ExternalId; it can touch
     * several rows if they share that id.
     */
    private static String updateProductPriceExtIdQuery() {
        String sql = "UPDATE " + "Product" + " SET Price1=:Price1, Price2=:Price2, Price3=:Price3, Price4=:Price4,Price5=:Price5 "
                + " WHERE ExternalId=:ExternalId and " + "IsActive" + "=1 ";
        return sql;
    }

    private static String deleteCategoryValueProductQuery() {
        return "DELETE ProductCategoryValue WHERE CategoryValueId=:CategoryValueId and ProductId=:ProductId";
    }

    private static String insertProductCategoryValueQuery() {
        return "INSERT INTO  ProductCategoryValue(CategoryValueId,ProductId) VALUES(:CategoryValueId,:ProductId)";
    }

    private static String deleteProductIdCategoryValueQuery() {
        return "Delete  ProductCategoryValue where CategoryValueId=:CategoryValueId  and ProductId =:ProductId ";
    }

    /**
     * Refreshes LastUpdate to the database time for one product.
     */
    private static String setLastUpdate() {
        String query = "update " + "Product" + " set " + "LastUpdate" + "=getdate()"
                + " where " + "ProductId" + "=:ProductId";
        return query;
    }



    /**
     * Reads ProductId, VatRateId and the five prices for the given ids, mapping the price columns
     * to the Price1Brutto/Price2Netto/... field names used by addParams. Example: ids converting
     * to 3 and 7 yield "... IN(3,7)". An empty list would produce "IN)" because the final
     * character removed is the opening parenthesis.
     */
    public static UdrClosableIterator readProductsPricesWithVatId(List<UdrIdentifier> productsIds, ISqlDbResource resConnection,
            IUdrIdFactory idFactory, boolean closeDbResource) throws UdrException, ESqlDbException {
        try {
            String sql = "SELECT ProductId,VatRateId,Price1,Price2,Price3,Price4,Price5 FROM Product WHERE ProductId IN(";
            for (int i = 0; i < productsIds.size(); i++) {
                sql = sql + idFactory.getIntFromId(productsIds.get(i)) + ",";
            }
            // Strips the trailing comma left by the loop.
            sql = sql.substring(0, sql.length() - 1);
            sql = sql + ")";
            ArrayList fv = new ArrayList();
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
            // When closeDbResource is true, the connection is released here as soon as the
            // iterator is created.
            if (closeDbResource) {
                resConnection.release();
            }
        }
    }

    /**
     * Writes prices for all rows in one transaction. Each row is written without releasing the
     * connection, so the resource stays open until the commit. Any failure rolls back the whole
     * batch and is rethrown as ESqlDbException.
     */
    public static void writeProductsPricesWithVatId(UdrTable products, ISqlDbResource resConnection, IUdrIdFactory idFactory, boolean closeDbResource) throws ESqlDbException {
        try {
            locStartTransaction(resConnection);
            for (int i = 0; i < products.getCount(); i++) {
                // Passing false keeps the shared connection open between rows.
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
}
