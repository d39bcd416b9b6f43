/*
 * Stores a string against a receipt item in ReceiptItemIndex as pieces of at most 40 characters
 * numbered by Ordinal, and reads it back joined. The id factory splits the receipt identifier into
 * PosId and ReceiptId and turns the item identifier into ReceiptItemId; Type keeps separate
 * strings apart for the same item. Reading goes through a vertical converter that folds the rows
 * of one Type into a single value.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibReceiptItemIndex {


    private static String insertNewParamQuery() {
        String query = "INSERT INTO ReceiptItemIndex " +
                "(PosId, ReceiptItemId, ReceiptId, Type, Ordinal, ItemIndex)  " +
                "VALUES(:PosId, :ReceiptItemId, :ReceiptId, :Type, :Ordinal, :Index)";
        return query;
    }




    private static String selectReceiptItemIndex() {
        String query = "SELECT * FROM ReceiptItemIndex " +
                "WHERE PosId = :PosId  " +
                "AND ReceiptId= :ReceiptId " +
                "AND ReceiptItemId= :ReceiptItemId  " +
                "AND Type= :Type " +
                "order by Ordinal";

        return query;

    }

    /**
     * Folds consecutive SQL rows that share the same Type into one result row. Its only column,
     * Value, is the concatenation of their ItemIndex pieces in query order.
     */
    private static class TReceiptItemIndexVerticalConverter implements UdrVerticalConverter {
        public TReceiptItemIndexVerticalConverter() {

        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
            UdrRowConverter.UdrColumnMap vmap = UdrFactory.createColumnMap();
            vmap.put("Value",  TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
            return vmap;
        }

        /**
         * rows holds the SQL records of one group; pieces "abc" and "def" in Ordinal order yield
         * the Value "abcdef".
         */
        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap map, ArrayList<Object[]> rows) throws UdrException {
            Object[] vrow = new Object[3];
            String Value = new String();
            for (int i = 0; i < rows.size(); i++) {
                Value = Value + (String) rows.get(i)[map.get("ItemIndex").getColumnNumber()];
            }
            vrow[0] = Value;
            return vrow;
        }

        /**
         * A new group starts whenever Type differs from the previous record. The Type column must
         * come back as an Integer, or the cast fails.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap map, Object[] previousSQLRecord, Object[] currentSQLRecord) {

            UdrRowConverter.UdrColumnMapItem mapItem = map.get("Type");
            Integer previousID = (Integer) previousSQLRecord[mapItem.getColumnNumber()];
            Integer currentID = (Integer) currentSQLRecord[mapItem.getColumnNumber()];
            if (previousID.intValue() == currentID.intValue()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Inserts paramStr as 40-character pieces with Ordinal counting from 0. A 95-character string
     * becomes pieces of 40, 40 and 15 characters with Ordinal 0, 1 and 2, and an empty string
     * inserts nothing. Each insert passes false for release, so the resource is released, when
     * asked, only in the finally block after all pieces. paramStr must not be null.
     */
    public static void receiptItemIndexWrite(String paramStr, int type, UdrIdentifier receiptIdentifier, UdrIdentifier receiptItemId,
                                             ISqlDbResource resource, IUdrIdFactory udrIdFactory, boolean releaseResource)
            throws UdrException, ESqlDbException {

        String query = insertNewParamQuery();
        try {
            int ordinal = 0;
            while (paramStr.length() > 0) {

                ArrayList namedParamList = new ArrayList<>();

                String veryshortStr = "";
                if (paramStr.length() > 40) {
                    veryshortStr = paramStr.substring(0, 40);
                    paramStr = paramStr.substring(40);
                } else {
                    veryshortStr = paramStr.substring(0);
                    paramStr = "";
                }

                // idTab[0] is the PosId and idTab[1] the ReceiptId of the receipt.
                int[] idTab = udrIdFactory.getIntTabFromId(receiptIdentifier);
                namedParamList.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
                namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
                namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptItemId", udrIdFactory.getIntFromId(receiptItemId)));
                namedParamList.add(TSqlDbNamedFactory.createParam("Type", type));
                namedParamList.add(TSqlDbNamedFactory.createParam("Ordinal", ordinal));
                namedParamList.add(TSqlDbNamedFactory.createParam("Index", veryshortStr));

                TSqlDbNamedFactory.write(resource, query, namedParamList, "", false);
                ordinal++;
            }
        }
        finally {
            if(releaseResource)
                resource.release();
        }

    }

    /**
     * Reads the pieces for one item and Type in Ordinal order and joins the converted values;
     * returns "" when no rows exist.
     */
    public static String readReceiptItemIndex(ISqlDbResource resource, int type, UdrIdentifier receiptIdentifier, UdrIdentifier receiptItemId,
                                              IUdrIdFactory udrIdFactory, boolean releaseResource)
            throws ESqlDbException, UdrException {

        String query = selectReceiptItemIndex();
        ArrayList namedParamList = new ArrayList<>();

        int[] idTab = udrIdFactory.getIntTabFromId(receiptIdentifier);
        namedParamList.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
        namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
        namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptItemId", udrIdFactory.getIntFromId(receiptItemId)));
        namedParamList.add(TSqlDbNamedFactory.createParam("Type", type));


        UdrClosableIterator it =
                TSqlDbNamedFactory.readIteratorWithVertConv(resource, query, namedParamList,
                        new TReceiptItemIndexVerticalConverter(),releaseResource);

        String index = "";
        while (it.next()) {
            index += it.getCurrentValue().getFieldStringValue("value" );
        }
        it.close();

        return index;
    }
}
