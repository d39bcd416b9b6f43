package pl.com.galnolix.kk20db;

import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverterExt;

public class TDbLibProduct {
    
    // Nested converter that builds the column map for product rows.
    private static class TProductVerticalConverter implements UdrVerticalConverterExt {

        /**
         * The passed-in map is never read. Every call builds and returns a new map with the same
         * fixed 55 entries, indices 0 through 54, so callers may change the returned map without
         * affecting later calls.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            // A new column map is created for each call rather than shared, so no state is kept
            // between conversions.
            UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
            // Each entry pairs a column name with its position and field type. Positions run
            // without gaps from 0, so a new column belongs at 55 and later ones follow in order.
            // Reusing or skipping an index would make two names share a slot, or leave one
            // unmapped.
            result.put("ProductId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 0, UdrStruct.FieldType.IDENTIFIER ));
            result.put("IsDeleted", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 1, UdrStruct.FieldType.BOOLEAN ));
            result.put("IsReadOnly", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 2, UdrStruct.FieldType.BOOLEAN ));
            result.put("Name", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 3, UdrStruct.FieldType.STRING ));
            result.put("VatRateId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 4, UdrStruct.FieldType.IDENTIFIER ));
            result.put("UnitNameId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 5, UdrStruct.FieldType.IDENTIFIER ));
            result.put("PackageId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 6, UdrStruct.FieldType.IDENTIFIER ));
            result.put("ProductGroupId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 7, UdrStruct.FieldType.IDENTIFIER ));
            // Price columns use BIGDECIMAL rather than a floating type, so stored amounts keep
            // their exact decimal scale.
            result.put("Price1Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 8, UdrStruct.FieldType.BIGDECIMAL ));
            // Price2Netto sits among the Brutto prices at index 9. Its name marks it as the only
            // net price in the Price1 to Price5 group.
            result.put("Price2Netto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 9, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Price3Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 10, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Price4Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 11, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("PricePurchase", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 12, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("Type", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 13, UdrStruct.FieldType.INTEGER ));
            result.put("PriceModifyLevel", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 14, UdrStruct.FieldType.INTEGER ));
            result.put("PKWIU", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 15, UdrStruct.FieldType.STRING ));
            // IsExisable and IsSeparateFiscalPrinter are typed INTEGER rather than BOOLEAN like
            // the other Is flags. Readers of these positions must expect integer values.
            result.put("IsExisable", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 16, UdrStruct.FieldType.INTEGER ));
            result.put("IsSeparateFiscalPrinter", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 17, UdrStruct.FieldType.INTEGER ));
            result.put("KitchenPrinterNumber", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 18, UdrStruct.FieldType.INTEGER ));
            result.put("AbbrevName", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 19, UdrStruct.FieldType.STRING ));
            result.put("DefaultBarcode", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 20, UdrStruct.FieldType.STRING ));
            result.put("Quantity", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 21, UdrStruct.FieldType.BIGDECIMAL ));
            // TABLE entries hold nested row sets rather than scalar values. The TABLE columns are
            // Barcodes, Categories, DOUSUNIECIA and ShopGroupProduct.
            result.put("Barcodes", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 22, UdrStruct.FieldType.TABLE ));
            result.put("Categories", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 23, UdrStruct.FieldType.TABLE ));
            // VatRate is the only STRUCT column. It sits beside VatRateId at index 4, so the rate
            // is mapped both as an identifier and as a nested structure.
            result.put("VatRate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 24, UdrStruct.FieldType.STRUCT ));
            result.put("ExternalId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 25, UdrStruct.FieldType.STRING ));
            result.put("Creation", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 26, UdrStruct.FieldType.DATE ));
            result.put("LastUpdate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 27, UdrStruct.FieldType.DATE ));
            result.put("PackageInTandem", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 28, UdrStruct.FieldType.BOOLEAN ));
            // DOUSUNIECIA keeps position 29 like any other column. Removing it would shift nothing
            // else, because indices are explicit, but it would leave a gap at 29.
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
            // Price5Brutto and PriceMinBrutto come after the columns added at 41 to 45 rather than
            // next to Price4Brutto. Prices are ordered by slot number, not grouped by meaning.
            result.put("Price5Brutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 46, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("PriceMinBrutto", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 47, UdrStruct.FieldType.BIGDECIMAL ));
            result.put("IsQuantityRequired", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 48, UdrStruct.FieldType.BOOLEAN ));
            result.put("IsWeightRequired", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 49, UdrStruct.FieldType.BOOLEAN ));
            result.put("FormulaTemplateId", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 50, UdrStruct.FieldType.IDENTIFIER ));
            result.put("IsBox", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 51, UdrStruct.FieldType.BOOLEAN ));
            result.put("LotControl", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 52, UdrStruct.FieldType.BOOLEAN ));
            result.put("SerialNumberRequired", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 53, UdrStruct.FieldType.BOOLEAN ));
            // MonthLimit at 54 is the highest index. The mapped row therefore has 55 positions.
            result.put("MonthLimit", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 54, UdrStruct.FieldType.BIGDECIMAL ));
            return result;
        }
    }
}
