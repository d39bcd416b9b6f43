package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;

/**
 * Klasa udostępniająca informacje o towarze.
 *
 */
public class TPcmTowar {

    private static class TTowarUdrVerticalConverter implements UdrVerticalConverter {

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] oldRow, Object[] newRow) {
            // The key is compared as an int, so two source values that getKeyIdAsInt maps to the
            // same number count as the same product.
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("Towid");
            // A new output row starts whenever the product key changes between consecutive rows.
            // Rows are grouped only if equal keys arrive next to each other, so the input must be
            // ordered by Towid.
            if (UdrFactory.getKeyIdAsInt(oldRow[item.getColumnNumber()])
                    != UdrFactory.getKeyIdAsInt(newRow[item.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }

    private static class TTowarUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // The incoming columnMap is ignored; the result is a fixed layout that describes the
            // arrays convertRow produces, not the source rows.
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            int index = 0;
            newMap.put("Towid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Asid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("JMid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Nazwa", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Skrot", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Kod", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("TypTowaru", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Indeks1", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Indeks2", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("CenaEw", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaDet",new  TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaHurt",new  TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaNoc", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaDod", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaOtwarta", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("PoziomCen", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("PrefPlu", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Stawka", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Aktywny", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Akcyzowy", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Zmiana", new TUdrColumnMapItem(index++, UdrStruct.FieldType.DATE));
            newMap.put("nrDrukarki", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Opis1", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Opis2", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Opis3", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Opis4", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("CKU", new TUdrColumnMapItem(index++,UdrStruct.FieldType.STRING));            
            return newMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Output layout must match convertColumnMap index for index: 27 slots, Towid at 0
            // through CKU at 26. Adding or reordering a column means changing both methods
            // together.
            Object[] result = new Object[27];
            int index = 0;
            // The three ids are normalised to int via getKeyIdAsInt; the remaining columns are
            // copied as they come, so their runtime types must already match the FieldType
            // declared in convertColumnMap.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Asid").getColumnNumber()]);
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("JMid").getColumnNumber()]);
            result[index++] = row[columnMap.get("Nazwa").getColumnNumber()];
            result[index++] = row[columnMap.get("Skrot").getColumnNumber()];
            result[index++] = row[columnMap.get("Kod").getColumnNumber()];
            result[index++] = row[columnMap.get("TypTowaru").getColumnNumber()];
            result[index++] = row[columnMap.get("Indeks1").getColumnNumber()];
            result[index++] = row[columnMap.get("Indeks2").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaEw").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaDet").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaHurt").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaNoc").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaDod").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaOtwarta").getColumnNumber()];
            result[index++] = row[columnMap.get("PoziomCen").getColumnNumber()];
            result[index++] = row[columnMap.get("PrefPlu").getColumnNumber()];
            result[index++] = row[columnMap.get("Stawka").getColumnNumber()];
            result[index++] = row[columnMap.get("Aktywny").getColumnNumber()];
            result[index++] = row[columnMap.get("Akcyzowy").getColumnNumber()];
            result[index++] = row[columnMap.get("Zmiana").getColumnNumber()];
            // brak numeru drukarki zapisywany jest jako 0
            Integer integer = (Integer) row[columnMap.get("nrDrukarki").getColumnNumber()];
            // Downstream code sees 0 rather than null for a missing printer number; the cast fails
            // with ClassCastException if the source column holds anything but Integer.
            result[index++] = integer != null ? integer : 0;
            result[index++] = row[columnMap.get("Opis1").getColumnNumber()];
            result[index++] = row[columnMap.get("Opis2").getColumnNumber()];
            result[index++] = row[columnMap.get("Opis3").getColumnNumber()];
            result[index++] = row[columnMap.get("Opis4").getColumnNumber()];
            result[index++] = row[columnMap.get("CKU").getColumnNumber()];
            return result;
        }
    }

    /**
     * Konwerter wierszy powiązania towaru z opakowaniem.
     *
     */
    private static class TPowiazanieUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            int index = 0;
            newMap.put("Towid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("OpakId", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("IleWOpak", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("Tandem", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("CKU", new TUdrColumnMapItem(index++,UdrStruct.FieldType.STRING));            
            newMap.put("OpakCKU", new TUdrColumnMapItem(index++,UdrStruct.FieldType.STRING));            
            return newMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Six slots, matching the six entries declared in convertColumnMap in the same order.
            Object[] result = new Object[6];
            int index = 0;
            // Every column looked up here must exist in the source map; only IleWOpak is checked
            // with containsKey, so a missing name elsewhere fails on the get call.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("OpakId").getColumnNumber()]);
            // IleWOpak may be missing from the source map entirely or be null; both cases yield
            // BigDecimal.ZERO so slot 2 is never null.
            if (columnMap.containsKey("IleWOpak") && row[columnMap.get("IleWOpak").getColumnNumber()] != null) {
                // The cast requires the source value to already be a BigDecimal; any other numeric
                // type throws ClassCastException.
                result[index++] = (BigDecimal) row[columnMap.get("IleWOpak").getColumnNumber()];
            } else {
                result[index++] = BigDecimal.ZERO;
            }
            // Tandem goes through getKeyIdAsInt like the ids, while convertColumnMap declares it
            // INTEGER.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Tandem").getColumnNumber()]);
            result[index++] = row[columnMap.get("CKU").getColumnNumber()];
            result[index++] = row[columnMap.get("OpakCKU").getColumnNumber()];
            return result;
        }
    }

    private static class TTowIdConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            int index = 0;
            // Single-column layout: only the product id is kept from each source row.
            newMap.put("Towid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            return newMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // The array has 6 slots but only slot 0 is filled and the column map describes one
            // column; the rest stay null.
            Object[] result = new Object[6];
            int index = 0;
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
            return result;
        }
    }

}
