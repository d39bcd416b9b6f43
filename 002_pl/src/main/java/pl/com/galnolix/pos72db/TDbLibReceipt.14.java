package pl.com.galnolix.pos72db;
import java.sql.Date;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;



public class TDbLibReceipt {

    private static class TReceiptIdRowConverter implements UdrRowConverter {
                private boolean withDocCounter;
        TReceiptIdRowConverter(boolean withDocCounter) {
            this.withDocCounter = withDocCounter;
        }


        /**
         * Each entry's index is the slot convertRow fills in its result array, so names, indexes
         * and array length have to change together.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap c = UdrFactory.createColumnMap();
            c.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            c.put("OperatorId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            c.put("ShiftId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            if (withDocCounter) {
                        c.put("DocCounter", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
            }
            return c;
        }

        /**
         * Reads input columns by their source names, which differ from the output names declared
         * in convertColumnMap.
         */
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Array length must equal the number of columns declared in convertColumnMap, so it
            // grows to 4 only when DocCounter is declared.
            Object[] r = (withDocCounter ? new Object[4] : new Object[3]);
            // The output DocId joins two source columns, PosId and ReceiptId, so both must exist
            // in the input map.
            r[0] = getIdFactory().createFromTwoInt(
                    TNumbersFactory.createNumber(row[columnMap.get("PosId").getColumnNumber()].toString()).asInt(),
                    TNumbersFactory.createNumber(row[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
            r[1] = getIdFactory().createFromInt(
                    TNumbersFactory.createNumber(row[columnMap.get("OperatorId").getColumnNumber()].toString()).asInt());
            // A null ShiftId stays null rather than being converted.
            r[2] = null;
            if (row[columnMap.get("ShiftId").getColumnNumber()] != null) {
                r[2] = UdrFactory.getKeyIdAsInt(row[columnMap.get("ShiftId").getColumnNumber()]);
            }
            if (withDocCounter) {
                        r[3] = TNumbersFactory.createNumber(row[columnMap.get("DocCounter").getColumnNumber()].toString()).asInt();
            }
            return r;
        }
    }

    private static class TAdditionalReceiptOperatorConverter implements UdrRowConverter {

        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap c = UdrFactory.createColumnMap();
            c.put("ExtOperatorId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            return c;
        }

        /**
         * Output column ExtOperatorId is filled from the source column OperatorId.
         */
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] r = new Object[1];
            r[0] = getIdFactory().createFromInt(
                    TNumbersFactory.createNumber(row[columnMap.get("OperatorId").getColumnNumber()].toString()).asInt());
            return r;
        }
    }

    private static class TAdditionalDocumentInfoConverter implements UdrRowConverter {


        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap c = UdrFactory.createColumnMap();
            c.put("DocNumber", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
            c.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
            c.put("DocId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
            c.put("Type", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            return c;
        }

        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] r = new Object[4];
            // Output DocNumber comes from source DocNr and DateTime from Creation. Type is copied
            // through unconverted.
            r[0] = row[columnMap.get("DocNr").getColumnNumber()].toString();
            r[1] = (Date) row[columnMap.get("Creation").getColumnNumber()];
            r[2] = getIdFactory().createFromTwoInt(
                    TNumbersFactory.createNumber(row[columnMap.get("PosId").getColumnNumber()].toString()).asInt(),
                    TNumbersFactory.createNumber(row[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
            r[3] = row[columnMap.get("Type").getColumnNumber()];
            return r;
        }
    }
}
