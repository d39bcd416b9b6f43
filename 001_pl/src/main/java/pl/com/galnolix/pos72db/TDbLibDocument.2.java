package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibDocument {

    private static IUdrIdFactory locIdFactory = null;
    static String insertReceiptToReceiptQuery
            = " INSERT INTO ReceiptToReceipt "
            + " (ReceiptId,"
            + "PosId,"
            + "ReceiptId2,"
            + "PosId2,"
            + "Type) VALUES (?,?,?,?,?)";

    private static class SafeOpenCOnverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            // Only DocId is exposed, at column 0, to match the single-element array built by
            // convertRow.
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            newMap.put("DocId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));

            return newMap;

        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] converted = new Object[1];

            // The identifier is built from PosId first and ReceiptId second, so getIntTabFromId
            // later yields [0] = PosId and [1] = ReceiptId.
            converted[0] = locIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("PosId").getColumnNumber()]),
                    UdrFactory.getKeyIdAsInt(row[columnMap.get("ReceiptId").getColumnNumber()]));
            return converted;
        }

    }

    private static UdrIdentifier readLastSafeOpenDocument(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {

        // Descending ReceiptId order makes the first row the latest document of this type.
        String query = "Select ReceiptId, PosId from Receipt where type = :docType order by ReceiptId desc";
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("docType", 21));
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, new SafeOpenCOnverter(), false);

        // No matching document gives a null identifier rather than null, so callers can test
        // isNull().
        if (struct == null) {
            return locIdFactory.createNullIdentifier();
        }

        return struct.getFieldIdentifierValue("DocId");
    }

    private static boolean isSafeOpen(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

        boolean isOpen = false;

        try {

            UdrIdentifier identifier = readLastSafeOpenDocument(resource, false);

            if (identifier.isNull()) {
                isOpen = false;
            } else {

                // The document counts as open while no ReceiptToReceipt row points to it as
                // ReceiptId2.
                String query = "Select 1 from ReceiptToReceipt where ReceiptId2 =:receiptId and PosId = :PosId";

                ArrayList params = new ArrayList<>();

                int[] ids = locIdFactory.getIntTabFromId(identifier);

                params.add(TSqlDbNamedFactory.createParam("PosId", ids[0]));
                params.add(TSqlDbNamedFactory.createParam("ReceiptId", ids[1]));

                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) == null) {
                    isOpen = true;
                }
            }

        } catch (UdrException e) {
            // UdrException is rewrapped so callers handle only ESqlDbException.
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // The resource is released here only when the caller asks, even if a query throws.
            if (releaseResource && resource != null) {
                resource.release();
            }
        }
        return isOpen;
    }

    /**
     * Links the given document (ReceiptId, PosId) to the latest safe-open document (ReceiptId2,
     * PosId2) and returns the result of the write.
     */
    public static int safeCloseAdnotation(UdrIdentifier identifier, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

        try {

            UdrIdentifier lastIdentifier = readLastSafeOpenDocument(resource, false);

            ArrayList params = new ArrayList<>();

            int[] ids = locIdFactory.getIntTabFromId(identifier);
            int[] lastIds = locIdFactory.getIntTabFromId(lastIdentifier);

            // Positions 1 to 5 follow the column order in insertReceiptToReceiptQuery, so index
            // [1] (ReceiptId) comes before [0] (PosId).
            params.add(TSqlDbFactory.createParam(1, ids[1]));
            params.add(TSqlDbFactory.createParam(2, ids[0]));
            params.add(TSqlDbFactory.createParam(3, lastIds[1]));
            params.add(TSqlDbFactory.createParam(4, lastIds[0]));
            params.add(TSqlDbFactory.createParam(5, 11));
            return TSqlDbFactory.write(resource, insertReceiptToReceiptQuery, params, "", false);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }
}
