package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udr.UdrVerticalConverterExt;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibProduct {

    private static class TReceiptProductVerticalConvecter implements UdrVerticalConverter {

        private boolean isPriceLevelAndProductNameInBarcode = false;

        TReceiptProductVerticalConvecter(boolean fIsPriceLevelAndProductNameInBarcode) {
            isPriceLevelAndProductNameInBarcode = fIsPriceLevelAndProductNameInBarcode;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap fMap) {
            // The output layout is fixed: ProductId at 0 up to IsWeightRequired at 18. It must
            // match the indexes written in convertRowList, and the array length of 19.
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

            // Price1 to Price4, ProductType, AdditionalFiscalPrinter, Precission, Value and
            // PriceModifyLevel are read with toString(), so each of them must be non-null.
            row[0] = JCentralDbControllerFactory.getUdrIdFactory()
                    .createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("ProductId").getColumnNumber()]));
            row[1] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price1").getColumnNumber()].toString()).asBigDecimal();
            row[14] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price2").getColumnNumber()].toString()).asBigDecimal();
            row[15] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price3").getColumnNumber()].toString()).asBigDecimal();
            row[16] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Price4").getColumnNumber()].toString()).asBigDecimal();

            String l_sName = "";
            row[2] = fRows.get(0)[fMap.get("Name").getColumnNumber()] != null ? fRows.get(0)[fMap.get("Name").getColumnNumber()].toString() : "";

            // ProductType 1 marks a package; any other value is treated as a normal product.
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

            TBasicUdrStruct l_UnitNameBUS = new TBasicUdrStruct();
            l_UnitNameBUS.addIdentifierValue("UnitNameId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("UnitNameId").getColumnNumber()])));
            l_UnitNameBUS.addStringValue("Name", fRows.get(0)[fMap.get("unname").getColumnNumber()] != null ? fRows.get(0)[fMap.get("unname").getColumnNumber()].toString() : "");
            l_UnitNameBUS.addIntegerValue("Precission", TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Precission").getColumnNumber()].toString()).asInteger());
            l_nValue = TNumbersFactory.ZERO;

            // A null or 0 active flag marks the unit as deleted; any other value keeps it active.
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
            // A rate whose integer value is -1 marks the VAT rate as tax-free, for example -1.00.
            l_VatTaxBUS.addBooleanValue("IsTaxFree", (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("Value").getColumnNumber()].toString()).asInt() == -1 ? new Boolean(true) : new Boolean(false)).booleanValue());
            l_nValue = TNumbersFactory.ZERO;

            // The VAT rate follows the same rule as the unit: a null or 0 active flag means
            // deleted.
            if (fRows.get(0)[fMap.get("VRIsActivate").getColumnNumber()] != null) {
                l_VatTaxBUS.addBooleanValue("IsDeleted", (TNumbersFactory.createNumber(fRows.get(0)[fMap.get("VRIsActivate").getColumnNumber()].toString()).asInt() == 0 ? new Boolean(true) : new Boolean(false)).booleanValue());
            } else {
                l_VatTaxBUS.addBooleanValue("IsDeleted", new Boolean(true));
            }

            l_VatTaxBUS.addBooleanValue("IsReadOnly", new Boolean(false));
            row[6] = l_VatTaxBUS;

            row[7] = TNumbersFactory.createNumber(fRows.get(0)[fMap.get("ProductType").getColumnNumber()].toString()).asInteger();

            TBaseUdrTable BarcodeTable = new TBaseUdrTable(FieldType.STRUCT);
            Map<String, TBasicUdrStruct> map = new HashMap<String, TBasicUdrStruct>();

            // Every row of the group contributes one barcode; the header fields above are taken
            // from the first row only, so all rows of a group must share them.
            for (int j = 0; j < fRows.size(); j++) {

                TBasicUdrStruct BarcodeBUS = new TBasicUdrStruct();

                if (fRows.get(j)[fMap.get("Code").getColumnNumber()] != null) {
                    BarcodeBUS.addIdentifierValue("BarCodeId", JCentralDbControllerFactory.getUdrIdFactory().createFromString((String) fRows.get(j)[fMap.get("Code").getColumnNumber()]));
                }

                BarcodeBUS.addIdentifierValue("ProductId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(j)[fMap.get("ProductId").getColumnNumber()])));
                BarcodeBUS.addBooleanValue("IsDeleted", new Boolean(false));
                BarcodeBUS.addBooleanValue("IsReadOnly", new Boolean(false));

                l_nValue = TNumbersFactory.ZERO;

                if (fRows.get(j)[fMap.get("IsDefault").getColumnNumber()] != null) {
                    boolean l_fnValue = (TNumbersFactory.createNumber(fRows.get(j)[fMap.get("IsDefault").getColumnNumber()].toString()).asInt() == 1 ? new Boolean(true) : new Boolean(false)).booleanValue();
                    BarcodeBUS.addBooleanValue("IsDefault", l_fnValue);

                    // With several default barcodes the last one wins. When IsDefault is null the
                    // barcode is still marked default, but DefaultCode is not set, so it stays ""
                    // unless another row sets it.
                    if (l_fnValue == true) {
                        DefaultCode = (String) fRows.get(j)[fMap.get("Code").getColumnNumber()];
                    }
                } else {
                    BarcodeBUS.addBooleanValue("IsDefault", new Boolean(true));
                }

                if (fRows.get(j)[fMap.get("Multiplier").getColumnNumber()] != null) {
                    BarcodeBUS.addBigDecimalValue("Multiplier", TNumbersFactory.createNumber(fRows.get(j)[fMap.get("Multiplier").getColumnNumber()].toString()).asBigDecimal());
                } else {
                    // A missing multiplier becomes 0 rather than 1.
                    BarcodeBUS.addBigDecimalValue("Multiplier", TNumbersFactory.ZERO.asBigDecimal());
                }

                // Product name and price level per barcode are read only in this mode, and only
                // then are those columns needed in the map.
                if (isPriceLevelAndProductNameInBarcode) {
                    String l_sNameP = "";

                    if (fRows.get(j)[fMap.get("BarcodeProductName").getColumnNumber()] != null) {
                        BarcodeBUS.addStringValue("ProductName", fRows.get(j)[fMap.get("BarcodeProductName").getColumnNumber()].toString());
                    }

                    l_nValue = TNumbersFactory.ZERO;

                    if (fRows.get(j)[fMap.get("BarcodePriceLevel").getColumnNumber()] != null) {
                        l_nValue = TNumbersFactory.createNumber(fRows.get(j)[fMap.get("BarcodePriceLevel").getColumnNumber()].toString());
                        // A negative price level is treated as unset and no PriceLevel field is
                        // added.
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
            
            // Only barcodes with a non-null Code reach the table; rows with the same Code collapse
            // to the last one seen. Order follows the HashMap, not the query.
            for (Object key : map.keySet()) {
            	BarcodeTable.addElement(map.get(key));
            }
            
            row[8] = BarcodeTable;
            row[9] = DefaultCode;

            // Codes other than 0, 1 and 2 leave row[10] and row[11] null. Code 1 allows both the
            // price change and the card discount, code 2 allows only the card discount.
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

            // When a product has no package, row[12] holds a null identifier rather than Java
            // null. PackageInTandem is true exactly when PackageId is present.
            row[12] = (fRows.get(0)[fMap.get("PackageId").getColumnNumber()] != null
                    ? JCentralDbControllerFactory.getUdrIdFactory()
                            .createFromInt(UdrFactory.getKeyIdAsInt(fRows.get(0)[fMap.get("PackageId").getColumnNumber()]))
                    : JCentralDbControllerFactory.getUdrIdFactory()
                            .createNullIdentifier());
            boolean l_fnValue1 = fRows.get(0)[fMap.get("PackageId").getColumnNumber()] != null ? new Boolean(true) : new Boolean(false);
            row[13] = new Boolean(l_fnValue1);

            // These optional columns may be absent from the query. An absent, null or non-1 value
            // gives false.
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

            // Rows start a new product when their ProductId key changes, so the input must be
            // ordered or grouped by ProductId.
            if (UdrFactory.getKeyIdAsInt(fRow1[lRowColumnItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(fRow2[lRowColumnItem.getColumnNumber()])) {
                return true;
            } else {
                return false;
            }
        }
    }


    private static class TProductVerticalConverter implements UdrVerticalConverterExt {

        private IUdrIdFactory locIdFactory = null;
        private UdrClosableIterator locItCat = null;
        private ISqlDbResource locDbRes = null;

        TProductVerticalConverter(IUdrIdFactory fIdFactory) {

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

            int l_nCategoryValueId;
            int l_nCategoryId;
            int l_nProductId;

            TBaseUdrTable CatTable = new TBaseUdrTable(FieldType.STRUCT);

            try {
                do {
                    UdrStruct r = null;
                    // getCurrentValue fails before the first next(), so the first call advances
                    // the iterator once. Returning at the end of the data yields an empty table.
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
                        // CatVal combines CategoryValueId with CategoryId, so the same value id
                        // under different categories gives distinct identifiers.
                        TagBUS.addIdentifierValue("CatVal", locIdFactory.createFromTwoInt(l_nCategoryValueId, l_nCategoryId));
                        TagBUS.addIdentifierValue("Cat", locIdFactory.createFromInt(l_nCategoryId));
                        CatTable.addElement(TagBUS);
                    } else if (val < l_nProductId) {
                        break;
                    }
                } while (locItCat.next());
            } catch (UdrException ex) {
                ex.printStackTrace();
            }

            return CatTable;
        }

        
        private UdrTable readCategories(int val) throws ESqlDbException {

            int l_nCategoryValueId;
            int l_nCategoryId;

            TBaseUdrTable CatTable = new TBaseUdrTable(FieldType.STRUCT);
            String l_sSQL_catValue = "select PCV.CategoryValueId as CategoryValueId, CategoryId, CV.ExternalId as ExternalId from ProductCategoryValue PCV join CategoryValue CV on (PCV.CategoryValueId = CV.CategoryValueId) where ProductId = :dProductId";
            ArrayList l_rListPar = null;

            l_rListPar = TSqlDbNamedFactory.createEmptyParamList();
            l_rListPar.add(TSqlDbNamedFactory.createParam("dProductId", val));

            // Each call runs its own query per product. The iterator is closed in finally, even
            // when the read fails.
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
    }
}
