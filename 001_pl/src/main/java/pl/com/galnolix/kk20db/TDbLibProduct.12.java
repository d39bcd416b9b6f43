package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverterExt;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Warstwa baza danych dla biblioteki towarów.
 */
public class TDbLibProduct {

    /**
     * Tłumaczenie pól : format zapytania -&gt; Format wiersza danych.
     */
    private static class TProductVerticalConverter implements UdrVerticalConverterExt {

        // locIdFactory jest globalną fabryką identyfikatorów do wykorzystania podczas konwertowania
        private IUdrIdFactory locIdFactory = null;
        private UdrClosableIterator locItCat = null;
        private ISqlDbResource locDbRes = null;

        /**
         * Builds one product structure from all the query rows sharing a ProductId. Scalar fields
         * come from the first row, while barcodes, categories and prices are collected across
         * every row. The result always has 55 slots, and a slot that no branch fills stays null.
         * pPartArray must hold at least one row, since an empty list fails on get(0).
         */
        @Override
        public Object[] convertRowList(final UdrRowConverter.UdrColumnMap pColMap, final ArrayList<Object[]> pPartArray) throws UdrException {

            // pola produktu sa brane z pierwszego wiersza
            final Object locStructArr[] = new Object[55];
            final Object locPartArr[] = pPartArray.get(0);
            INumber lIsActive = TNumbersFactory.ZERO;
            String lSymbol = "";

            final int lProductId = UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("ProductId").getColumnNumber()]);

            // --- produkt
            locStructArr[0] = locIdFactory
                    .createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("ProductId").getColumnNumber()]));

            // IsActive w bazie jest zapisane odwrotnie
            if (locPartArr[pColMap.get("IsActive").getColumnNumber()] != null) {
                // The stored flag is inverted, so 0 becomes active=true and any other number
                // becomes false. A missing value also counts as active.
                locStructArr[1] = TNumbersFactory.createNumber(locPartArr[pColMap.get("IsActive").getColumnNumber()].toString()).asInt()
                        == 0 ? new Boolean(true) : new Boolean(false);
            } else {
                locStructArr[1] = new Boolean(true);
            }

            // Slot 2 is always false, whatever the row holds.
            locStructArr[2] = new Boolean(false);

            locStructArr[3] = locPartArr[pColMap.get("Name").getColumnNumber()] != null ? locPartArr[pColMap.get("Name").getColumnNumber()].toString()
                    : "";
            locStructArr[4] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("VatRateId").getColumnNumber()]));
            locStructArr[5] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("UnitNameId").getColumnNumber()]));
            locStructArr[6] = locPartArr[pColMap.get("PackageId").getColumnNumber()] != null
                    ? locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("PackageId").getColumnNumber()]))
                    : locIdFactory.createNullIdentifier();

            locStructArr[7] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locPartArr[pColMap.get("GroupId").getColumnNumber()]));
            // Price1 to Price4 have no null check, so a null price column throws
            // NullPointerException from toString().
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
            // IsExisable is optional in the column map and defaults to 0 when the query does not
            // return it. When the column is present, its value must be non-null.
            if (pColMap.get("IsExisable") != null) {
                lIsExisable = TNumbersFactory.createNumber(locPartArr[pColMap.get("IsExisable").getColumnNumber()].toString());
            }
            locStructArr[16] = lIsExisable.asInteger();

            locStructArr[17] = TNumbersFactory.createNumber(locPartArr[pColMap.get("AdditionalFiscalPrinter").getColumnNumber()].toString()).asInteger();
            locStructArr[18] = TNumbersFactory.createNumber(locPartArr[pColMap.get("KitchenPrinterNumber").getColumnNumber()].toString()).asInteger();
           
            INumber lIsAbbrev = TNumbersFactory.ZERO;
            if (pColMap.get("AbbrevName") != null) {
            // Slot 19 stays null when the query has no AbbrevName column. It is also left as the
            // raw column value, not converted to String.
            locStructArr[19] = locPartArr[pColMap.get("AbbrevName").getColumnNumber()];
            }
            
            // symbol to kod domyslny, "-" gdy brak
            lSymbol = "-";
            for(int i = 0; i < pPartArray.size(); i++) {
                // This looks up "isDefault" and "code" in lowercase, while the barcode loop below
                // uses "IsDefault" and "Code". Both spellings must resolve in pColMap. The cast to
                // Integer throws ClassCastException if the driver returns another numeric type.
                if(pPartArray.get(i)[pColMap.get("isDefault").getColumnNumber()] != null && (Integer)pPartArray.get(i)[pColMap.get("isDefault").getColumnNumber()] == 1) {
                    lSymbol = (String)pPartArray.get(i)[pColMap.get("code").getColumnNumber()];
                    break;
                }
            }
            // The symbol is the code of the first row flagged default, or "-" when no row is
            // flagged.
            locStructArr[20] = lSymbol;
            
            locStructArr[21] = TNumbersFactory.createNumber(0).asBigDecimal();

            final TBaseUdrTable lTableBarcode = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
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
                    // A row with a null Code gets no BarCodeId and is later left out of the
                    // barcode table.
                    locStructBarcode.addIdentifierValue("BarCodeId", locIdFactory.createFromString((String) pPartArray.get(locRowIndex)[pColMap.get("Code")
                            .getColumnNumber()]));
                }

                locStructBarcode.addIdentifierValue("ProductId",
                        locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("ProductId").getColumnNumber()])));
                
                locStructBarcode.addBooleanValue("IsDeleted", new Boolean(false));
                locStructBarcode.addBooleanValue("IsReadOnly", new Boolean(false));

                INumber lIsDefaultBarcode = TNumbersFactory.ZERO;
                if (pPartArray.get(locRowIndex)[pColMap.get("IsDefault").getColumnNumber()] != null) {
                    lIsDefaultBarcode = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("IsDefault").getColumnNumber()].toString());
                    locStructBarcode.addBooleanValue("IsDefault", lIsDefaultBarcode.asInt()
                            == 1 ? new Boolean(true) : new Boolean(false));

                } else {
                    // A barcode with a null IsDefault counts as default. This differs from the
                    // symbol search above, where a null never selects a row.
                    locStructBarcode.addBooleanValue("IsDefault", new Boolean(true));
                }
              
                if (pPartArray.get(locRowIndex)[pColMap.get("Multiplier").getColumnNumber()] != null) {
                    locStructBarcode.addBigDecimalValue("Multiplier", TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("Multiplier")
                            .getColumnNumber()].toString()).asBigDecimal());
                }else{
                    locStructBarcode.addBigDecimalValue("Multiplier",TNumbersFactory.ZERO.asBigDecimal());
                }

                locStructBarcode.addStringValue("Code", (String) pPartArray.get(locRowIndex)[pColMap.get("Code").getColumnNumber()]);
            
                // This reset has no effect on slot 20, which was already filled before the loop.
                lSymbol = "";
                if(pPartArray.get(locRowIndex)[pColMap.get("BarcodeProductName").getColumnNumber()] != null)
                    locStructBarcode.addStringValue("ProductName", pPartArray.get(locRowIndex)[pColMap.get("BarcodeProductName").getColumnNumber()].toString());
                
                INumber lModifyPriceLevel = TNumbersFactory.ZERO;
                if(pPartArray.get(locRowIndex)[pColMap.get("BarcodePriceLevel").getColumnNumber()] != null) {
                    lModifyPriceLevel = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("BarcodePriceLevel").getColumnNumber()].toString());
                    // Negative price levels are dropped, so PriceLevel appears only for values >=
                    // 0.
                    if(lModifyPriceLevel.asInt() >= 0)
                        locStructBarcode.addIntegerValue("PriceLevel", lModifyPriceLevel.asInteger());
                }

                // The map key is the barcode identifier's string form. Two rows with the same code
                // collapse into one entry.
                if (locStructBarcode.hasField("BarCodeId")) {
                    hashMapBarcode.put(locStructBarcode.getFieldIdentifierValue("BarCodeId").toString(), locStructBarcode);
                }

                // --- przyporzadkowanie do kategorii
                if (locDbRes == null && pPartArray.get(locRowIndex)[pColMap.get("categoryId").getColumnNumber()] != null
                        && pPartArray.get(locRowIndex)[pColMap.get("categoryValueId").getColumnNumber()] != null) {
                    locStructCategory.addIdentifierValue(
                            "CatVal",
                            locIdFactory.createFromTwoInt(
                                    UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("CategoryValueId").getColumnNumber()]),
                                    UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("CategoryId").getColumnNumber()])));
                    locStructCategory.addIdentifierValue("Cat", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap
                            .get("categoryId").getColumnNumber()])));
                    
                    locStructCategory.addStringValue("CategoryValueName", (String) pPartArray.get(locRowIndex)[pColMap.get("CategoryValueName").getColumnNumber()]);

                    // The key is the CatVal string written twice, so in effect entries are unique
                    // per CatVal. CatVal is built from the value id first and the category id
                    // second.
                    hashMapCategories.put(locStructCategory.getFieldIdentifierValue("CatVal").toString() + locStructCategory.getFieldIdentifierValue("CatVal").toString(),
                            locStructCategory);
                }
                
                //dodawanie listy cen
                INumber lShopGroupId = TNumbersFactory.ZERO;
                // A price entry is added only when the query returns a non-null ShopGroupId.
                // Entries are deduplicated per shop group.
                if(pColMap.get("ShopGroupId") != null && pPartArray.get(locRowIndex)[pColMap.get("ShopGroupId").getColumnNumber()] != null) {
                    locStructPrice.addIdentifierValue("ShopGroupId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(pPartArray.get(locRowIndex)[pColMap.get("ShopGroupId").getColumnNumber()])));
                    INumber lBuyPrice = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("BuyPrice").getColumnNumber()].toString());
                    locStructPrice.addBigDecimalValue("buyPrice", lBuyPrice.asBigDecimal());
                    // bez ceny sprzedazy przyjmowana jest cena zakupu
                    if(pPartArray.get(locRowIndex)[pColMap.get("SellPrice").getColumnNumber()] != null)
                        lBuyPrice = TNumbersFactory.createNumber(pPartArray.get(locRowIndex)[pColMap.get("SellPrice").getColumnNumber()].toString());
                    // Example: BuyPrice 4.50 with a null SellPrice gives sellPrice 4.50.
                    locStructPrice.addBigDecimalValue("sellPrice", lBuyPrice.asBigDecimal());
                    // A null TPIsActive means active. Otherwise only exactly 1 is active, and the
                    // value is unboxed with a cast to int, which requires an Integer.
                    if(pPartArray.get(locRowIndex)[pColMap.get("TPIsActive").getColumnNumber()] == null)
                        locStructPrice.addBooleanValue("IsActive", true);
                    else
                        locStructPrice.addBooleanValue("IsActive", (int)pPartArray.get(locRowIndex)[pColMap.get("TPIsActive").getColumnNumber()] == 1 ? new Boolean(true) : new Boolean(false)) ;
                    hashMapPrices.put(locStructPrice.getFieldIdentifierValue("ShopGroupId").toString(), locStructPrice);
                }
            }
            // wkladam barody do produktu
            Iterator it = hashMapBarcode.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                lTableBarcode.addElement(hashMapBarcode.get(key));
            }

            locStructArr[22] = lTableBarcode;

            // The default is an empty table, which stays in place when the database read below
            // throws. In that case the error is only printed and the product has no categories.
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

                        // A shared category iterator takes priority over a per-product query when
                        // one is set.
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

            // Value is required, and a null VAT value throws. A rate of -1 marks the VAT rate as
            // tax-free.
            locVatRateStruct.addBigDecimalValue("Value", new BigDecimal(locPartArr[pColMap.get("Value").getColumnNumber()].toString()));

            locVatRateStruct.addBooleanValue(
                    "IsTaxFree",
                    TNumbersFactory.createNumber(locPartArr[pColMap.get("Value").getColumnNumber()].toString()).asInt() == -1 ? new Boolean(true)
                            : new Boolean(false));

            INumber lIsVatRateActive = TNumbersFactory.ZERO;
            if (locPartArr[pColMap.get("VatRateIsActive").getColumnNumber()] != null) {
                lIsVatRateActive = TNumbersFactory.createNumber(locPartArr[pColMap.get("VatRateIsActive").getColumnNumber()].toString());
                // VatRateIsActive is also inverted: 0, or a missing value, marks the rate as
                // deleted.
                locVatRateStruct.addBooleanValue("IsDeleted", lIsVatRateActive.asInt() == 0 ? new Boolean(true) : new Boolean(false));

            } else {
                locVatRateStruct.addBooleanValue("IsDeleted", new Boolean(true));
            }

            locVatRateStruct.addBooleanValue("IsReadOnly", new Boolean(false));

            locStructArr[24] = locVatRateStruct;

            if (locPartArr[pColMap.get("ExternalId").getColumnNumber()] != null) {
                locStructArr[25] = (String) locPartArr[pColMap.get("ExternalId").getColumnNumber()];
            } else {
                locStructArr[25] = "";
            }

            // These casts require the driver to return java.sql.Date. Other date or timestamp
            // types throw ClassCastException.
            locStructArr[26] = (Date) locPartArr[pColMap.get("Creation").getColumnNumber()];
            locStructArr[27] = (Date) locPartArr[pColMap.get("LastUpdate").getColumnNumber()];

            // jednostka miary to czy opakowanie
            boolean lDisplayPackage = locPartArr[pColMap.get("PackageId").getColumnNumber()] != null ? new Boolean(true) : new Boolean(false);
            locStructArr[28] = new Boolean(lDisplayPackage);

            INumber lMarginDiffrenceType = TNumbersFactory.ZERO;
            // When the column is missing from the query, and when its value is null, the result is
            // 0.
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

            // The inner null check is always true here, so the "" fallback is never used. When the
            // column is missing or null, the slot stays null.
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

            // ProducerId, ArtId and PriceMin are read without a column-map check, so the query
            // must always return them even when their values are null.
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
            
            if(pColMap.get("Price5") != null && locPartArr[pColMap.get("Price5").getColumnNumber()] != null) {
                locStructArr[46] = TNumbersFactory.createNumber(locPartArr[pColMap.get("Price5").getColumnNumber()].toString()).asBigDecimal();
            }else {
                // new BigDecimal(0.0) has scale 0, which differs from the scale of parsed prices.
                // Code that compares with equals rather than compareTo sees the difference.
                locStructArr[46] = new BigDecimal(0.0);
            }
            
            if(locPartArr[pColMap.get("PriceMin").getColumnNumber()] != null) {
                locStructArr[47] = TNumbersFactory.createNumber(locPartArr[pColMap.get("PriceMin").getColumnNumber()].toString()).asBigDecimal();
            }else {
                locStructArr[47] = new BigDecimal(0.0);
            }
            
            if(pColMap.containsKey("QuantityRequired") && locPartArr[pColMap.get("QuantityRequired").getColumnNumber()] != null) {
                // Only exactly 1 gives true. Any other number, a null, or a missing column gives
                // false. The same rule applies to IsWeightRequired, IsBox, LotControl and
                // SerialNumberRequired.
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
            // Slot 54 is filled from MonthLimit, with a default substituted when the value is
            // null.
            DbFactory.fillDataWithDefaultIfNull(locStructArr, pPartArray, 54, "MonthLimit", ISqlDbStatementBaseParam.ParamType.NUMBER, pColMap);
           
            return locStructArr;
        }

        /**
         * Nowy wiersz zaczyna się, gdy zmienia się ProductId.
         */
        @Override
        public boolean isNewRow(final UdrRowConverter.UdrColumnMap pColMap, final Object[] pRowArray, final Object[] pPartArray) {
            // Compares ProductId as an integer key between the current row and the first row of
            // the group being built.
            final UdrRowConverter.UdrColumnMapItem locIndex = pColMap.get("ProductId");
            // Rows of one product must arrive adjacent. A product whose rows are split by another
            // product's rows is turned into two separate structures.
            if (UdrFactory.getKeyIdAsInt(pRowArray[locIndex.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(pPartArray[locIndex.getColumnNumber()]))
                return true;
            else
                return false;
        }

        @Override
        public void notifyMainResultSetClosed() {
            // Closes the shared category iterator together with the main result set, so that
            // iterator must not be used after this call.
            if (locItCat != null) locItCat.close();
        }
    }

}
