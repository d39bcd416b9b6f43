/*
 * Keeps the status history of a document in DocStatusChange, one row per change holding the old
 * and new status, stamped with the database's getDate() time. statusWrite first reads the latest
 * change by ChangeNr and uses its NewStatus as the OldStatus of the new row, or 0 when the
 * document has no history. The id factory splits the document identifier into PosId and ReceiptId,
 * and a row converter rebuilds it as DocId when reading.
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibStatus {

    private static String lastChangeQuery() {
        String query = "SELECT * FROM  DocStatusChange " +
                "WHERE PosId=:PosId " +
                "AND ReceiptId=:ReceiptId " +
                "ORDER BY ChangeNr";
        return query;
    }


    private static String lastChangeInsertQuery() {

        String query = "INSERT INTO DocStatusChange(PosId,ReceiptId,ChangeTime,OldStatus,NewStatus) "
                + "VALUES  (:PosId,:ReceiptId,getDate(),:OldStatus,:NewStatus)";
        return query;
    }

    /**
     * Both inner calls pass false for release, so one resource serves the read and the insert. It
     * is released, when asked, in finally even if either step throws. For a history ending in
     * NewStatus 3, writing status 5 inserts OldStatus 3 and NewStatus 5.
     */
    public static void statusWrite(UdrIdentifier documentIdentifier, int newStatus,
                                   ISqlDbResource resource, IUdrIdFactory idFactory, String userName,
                                   boolean releaseResource)
            throws ESqlDbException, UdrException {

        int oldStatus = 0;
        try {
            UdrStruct lastStruct = readLastChange(resource, documentIdentifier, idFactory, false);
            if (lastStruct != null)
                oldStatus = lastStruct.getFieldIntegerValue("NewStatus");

            statusWrite(resource, documentIdentifier, newStatus, oldStatus, idFactory, userName, false);
        }
        finally {
            if(releaseResource)
                resource.release();
        }
    }

    /**
     * userName is handed to TSqlDbNamedFactory.write together with the insert.
     */
    private static void statusWrite(ISqlDbResource resource, UdrIdentifier documentIdentifier, int newStatus, int oldStatus,
                                    IUdrIdFactory idFactory, String userName, boolean releaseResource) throws UdrException, ESqlDbException {

        String query = lastChangeInsertQuery();
        ArrayList namedParamList = new ArrayList<>();

        int[] idTab = idFactory.getIntTabFromId(documentIdentifier);
        namedParamList.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
        namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
        namedParamList.add(TSqlDbNamedFactory.createParam("NewStatus", newStatus));
        namedParamList.add(TSqlDbNamedFactory.createParam("OldStatus", oldStatus));

        TSqlDbNamedFactory.write(resource, query, namedParamList, userName, releaseResource);
    }

    /**
     * Walks all changes in ChangeNr order and keeps the last, so the result is the row with the
     * highest ChangeNr, or null when none exist. The iterator is opened with false, so the
     * resource is released only in finally when releaseResource is true.
     */
    public static UdrStruct readLastChange(ISqlDbResource resource, UdrIdentifier documentIdentifier,
                                           IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException, UdrException {

        try {
            String query = lastChangeQuery();
            ArrayList namedParamList = new ArrayList<>();

            int[] idTab = idFactory.getIntTabFromId(documentIdentifier);
            namedParamList.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
            namedParamList.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));

            UdrClosableIterator it =
                    TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, namedParamList,
                            new TDocStatusChangeRowConverter(idFactory), false);


            UdrStruct lastUdrStruct = null;
            while (it.next()) {
                lastUdrStruct = it.getCurrentValue();

            }

            it.close();

            return lastUdrStruct;
        }
        finally {
            if(releaseResource)
                resource.release();
        }

    }

    /**
     * Converts DocStatusChange rows into structs with DocId, ChangeNr, OldStatus and NewStatus at
     * positions 0 to 3, the same order in which convertRow fills its array.
     */
    private static class TDocStatusChangeRowConverter implements UdrRowConverter {

        private IUdrIdFactory udrIdFactory;

        TDocStatusChangeRowConverter(IUdrIdFactory udrIdFactory) {
            this.udrIdFactory = udrIdFactory;

        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap map) {
            UdrColumnMap cMap = UdrFactory.createColumnMap();
            cMap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            cMap.put("ChangeNr", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            cMap.put("OldStatus", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            cMap.put("NewStatus", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));

            return cMap;
        }

        /**
         * pMap describes the SQL columns, which is why PosId and ReceiptId can be looked up even
         * though the converted map has only DocId. createFromTwoInt combines those two ints into
         * one identifier. Null column values throw on toString.
         */
        @Override
        public Object[] convertRow(UdrColumnMap pMap, Object[] sqlRow) throws UdrException {
            Object[] udrRow = new Object[4];
            udrRow[0] = udrIdFactory.createFromTwoInt(
                    TNumbersFactory.createNumber(sqlRow[pMap.get("PosId").getColumnNumber()].toString()).asInt(),
                    TNumbersFactory.createNumber(sqlRow[pMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
            udrRow[1] = TNumbersFactory.createNumber(sqlRow[pMap.get("ChangeNr").getColumnNumber()].toString()).asInt();
            udrRow[2] = TNumbersFactory.createNumber(sqlRow[pMap.get("OldStatus").getColumnNumber()].toString()).asInt();
            udrRow[3] = TNumbersFactory.createNumber(sqlRow[pMap.get("NewStatus").getColumnNumber()].toString()).asInt();

            return udrRow;
        }
    }


}
