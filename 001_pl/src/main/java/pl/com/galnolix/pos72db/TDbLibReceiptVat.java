/*
 * Reads the VAT summary rows of one receipt from ReceiptVat into a table of structs, one struct
 * per row. A row converter maps each SQL row to Brutto, Netto, Vat and VatRate as BigDecimal and
 * Type as Integer. The identifier overload first splits the receipt identifier into PosId and
 * ReceiptId.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceiptVat {


    /**
     * Exposes five converted columns at positions 0 to 4, and convertRow fills vrow in that same
     * order, so the two must change together.
     */
    private static class TReceiptVatRowConverter implements UdrRowConverter {
        public TReceiptVatRowConverter() {

        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMap) {
            UdrColumnMap vmap = UdrFactory.createColumnMap();
            vmap.put("Brutto", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
            vmap.put("Netto", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            vmap.put("Vat", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
            vmap.put("VatRate", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            vmap.put("Type", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            return vmap;
        }

        /**
         * Each value goes through toString and TNumbersFactory, so the source column may be of any
         * type whose text is a number; a null column value throws here.
         */
        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] rows) throws UdrException {
            Object[] vrow = new Object[5];

            vrow[0] = TNumbersFactory.createNumber(rows[map.get("Brutto").getColumnNumber()].toString()).asBigDecimal();
            vrow[1] = TNumbersFactory.createNumber(rows[map.get("Netto").getColumnNumber()].toString()).asBigDecimal();
            vrow[2] = TNumbersFactory.createNumber(rows[map.get("Vat").getColumnNumber()].toString()).asBigDecimal();
            vrow[3] = TNumbersFactory.createNumber(rows[map.get("VatRate").getColumnNumber()].toString()).asBigDecimal();
            vrow[4] = TNumbersFactory.createNumber(rows[map.get("Type").getColumnNumber()].toString()).asInteger();

            return vrow;
        }
    }


    public static UdrTable readDocumentVat(UdrIdentifier receiptIdentifier, ISqlDbResource resource,
                                           IUdrIdFactory idFactory, boolean releaseResource)
            throws UdrException, ESqlDbException {

        // idTab[0] is the PosId and idTab[1] the ReceiptId.
        int[] idTab = idFactory.getIntTabFromId(receiptIdentifier);
        return readDocumentVat(idTab[0], idTab[1], resource, releaseResource);
    }

    /**
     * Returns an empty table when the receipt has no VAT rows. The query has no ORDER BY, so the
     * table follows the order the database returns.
     */
    public static UdrTable readDocumentVat(Integer posId, Integer receiptId, ISqlDbResource resource, boolean releaseResource)
    throws UdrException, ESqlDbException {

        TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        ArrayList namedParamList = new ArrayList<>();

        namedParamList.add(TSqlDbNamedFactory.createParam("PosId", posId));
        namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));

        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                selectFromReceiptVatQuery(), namedParamList, new TReceiptVatRowConverter(), releaseResource);

        while (it.next()) {

            UdrStruct struct = it.getCurrentValue();

            table.addElement(struct);
        }

        it.close();
        return table;
    }

    private static String selectFromReceiptVatQuery() {
        String query = "SELECT * FROM ReceiptVat WHERE ReceiptVat.ReceiptId=:ReceiptId AND ReceiptVat.PosId=:PosId";
        return query;
    }
}
