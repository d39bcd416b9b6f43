package pl.com.galnolix.pos72db;

import java.util.Date;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;

public class TDbLibCustomer {

    private static class TCustomerVerticalConverter implements UdrVerticalConverter {
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap cm, Object[] aLastDbRow, Object[] aCurDbRow) {
            UdrRowConverter.UdrColumnMapItem cmCustomer = cm.get("CustomerId");
            // Rows are compared only by customer key, so a new output row starts only when the
            // customer changes. This assumes the input is sorted by CustomerId.
            if (UdrFactory.getKeyIdAsInt(aLastDbRow[cmCustomer.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(aCurDbRow[cmCustomer.getColumnNumber()]))
                return true;
            else
                return false;
        }
    }

    private static class TCustomerCardsUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
            // Builds a new map for the output layout rather than reusing the source map, whose
            // column names differ.
            UdrRowConverter.UdrColumnMap newcm = UdrFactory.createColumnMap();
            newcm.put("CustomerCardId",
                    TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newcm.put("IsDeleted",
                    TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            newcm.put("CustomerId",
                    TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
            newcm.put("CardCode",
                    TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            newcm.put("ValidFrom",
                    TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
            newcm.put("Date",
                    TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            newcm.put("Lock",
                    TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
            newcm.put("CardType",
                    TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
            return newcm;
        }

        TCustomerCardsUdrRowConverter() {
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            // The array size and index order must match the positions declared in
            // convertColumnMap. Adding a column means changing both places.
            Object[] newrow = new Object[8];
            newrow[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("CustomerCardId").getColumnNumber()]));
            // the source "IsActive" flag is inverted into the "IsDeleted" column
            newrow[1] = (((Integer) aRow[aColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1) ? Boolean.valueOf(false) : Boolean.valueOf(true);
            newrow[2] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("CustomerId").getColumnNumber()]));
            // A null card code becomes an empty string, so the STRING column is never null.
            newrow[3] = (aRow[aColumnMap.get("CardCode").getColumnNumber()] != null) ? aRow[aColumnMap.get("CardCode").getColumnNumber()].toString() : "";
            newrow[4] = (Date) aRow[aColumnMap.get("ValidFrom").getColumnNumber()];
            // The source column ValidUntil is stored under the output name "Date".
            newrow[5] = (Date) aRow[aColumnMap.get("ValidUntil").getColumnNumber()];
            // Any IsSuspended value other than 1 gives an unlocked card. The cast to Integer means
            // a null or non-Integer value throws instead of defaulting.
            newrow[6] = (((Integer) aRow[aColumnMap.get("IsSuspended").getColumnNumber()]).intValue() == 1) ? Boolean.valueOf(true) : Boolean.valueOf(false);
            // A null CardType becomes 0. Any other value is passed through unchanged, even though
            // the column is declared as INTEGER.
            newrow[7] = (aRow[aColumnMap.get("CardType").getColumnNumber()] != null) ? aRow[aColumnMap.get("CardType").getColumnNumber()] : Integer.valueOf(0);
            return newrow;
        }
    }

}
