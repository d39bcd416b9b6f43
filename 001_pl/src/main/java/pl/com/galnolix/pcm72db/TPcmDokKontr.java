/*
 * Reads, writes and deletes the DokKontr row that links a document id to a counterparty id. The
 * private SQL methods return statement text, the converter maps a selected row into a two-field
 * struct, and the public methods bind parameters and pass them to TSqlDbFactory or
 * TSqlDbNamedFactory. Every public method takes a resource and a release flag. Nested calls pass
 * false, so the outermost call is the one that releases the resource when asked to.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmDokKontr {

    /**
     * Takes a single positional parameter, bound to the document id by readDokKontrRecordByDokId.
     */
    private static String selectDokKontrByDokId()
    {
        return "Select dokid,kontrid from dokkontr where dokid=?";
    }

    /**
     * A null dokId selects the insert, which supplies only KontrId as one parameter. Otherwise the
     * update needs two parameters in order, KontrId as 1 and DokId as 2, which is how
     * writeDokKontr(UdrStruct...) numbers them.
     */
    private static String saveOrUpdateDokKontr(Integer dokId)
    {
        /* sprawdzam czy rekord jest nowy czy juz w bazie */
        if (dokId == null)
        {
            return
                "\n Insert Into DokKontr(KontrId)  Values(?) \n";
        }
        else
        {
            return
                "Update DokKontr set KontrId=? Where DokId=?";
        }
    }
    /**
     * Uses a named parameter, so it must run through TSqlDbNamedFactory with a parameter named
     * DokId rather than through the positional factory.
     */
    private static String deleteDokKontrByDokId()
    {
        return
            "DELETE FROM DokKontr WHERE DokId=:DokId";
    }

    /**
     * Builds a new column map with fixed positions, so a converted row always has DokId at index 0
     * and KontrId at index 1, whatever the column order of the query.
     */
    private static class TDokKontrUdrRowConverter implements UdrRowConverter{

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap destColumnMap = UdrFactory.createColumnMap();
            destColumnMap.put("DokId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            destColumnMap.put("KontrId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            return destColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
            throws UdrException
        {
            Object array[] =  new Object[2];
            // Source columns are looked up by name in the incoming map. DokId goes through
            // getKeyIdAsInt, while KontrId is copied unchanged.
            array[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("DokId").getColumnNumber()]);
            array[1] = row[columnMap.get("KontrId").getColumnNumber()];
            return array;
        }
    }

    /**
     * Returns the converted struct for the document, or null when the select finds no row; release
     * is passed straight to the factory.
     */
    public static UdrStruct readDokKontrRecordByDokId(Integer dokId, ISqlDbResource resource, boolean release)
        throws ESqlDbException
    {
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, dokId));
        return TSqlDbFactory.readStructOrNullWithRowConv(resource, selectDokKontrByDokId(), params, new TDokKontrUdrRowConverter(), release);
    }

    /**
     * Returns the count from TSqlDbFactory.write. A field that is absent from the struct stays
     * null. Having both ids chooses the update-or-insert path below; any other combination falls
     * to the statement that saveOrUpdateDokKontr picks from dokId.
     */
    public static int writeDokKontr(UdrStruct struct, ISqlDbResource resource, String userName, boolean release)
            throws UdrException, ESqlDbException {
        Integer dokId = null;
        if( struct.hasField("dokid") )
            dokId = struct.getFieldIntegerValue("dokid");
        Integer kontrId = null;
        if( struct.hasField("kontrid") )
            kontrId = struct.getFieldIntegerValue("kontrid");

        // With both ids known this path updates the existing row for the document, or inserts one
        // when there is none yet.
        if(dokId!=null && kontrId!=null)
        {
            boolean exists;
            try {
                // The existence check passes false so the resource stays open for the write. If
                // the check throws, the resource is released here when requested before the
                // exception is rethrown, because the write that would release it is never reached.
                exists = readDokKontrRecordByDokId(dokId, resource, false) != null;
            } catch (ESqlDbException e) {
                if (release) {
                    resource.release();
                }
                throw e;
            }
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            // Both statements on this path bind KontrId as 1 and DokId as 2.
            params.add(TSqlDbFactory.createParam(1, kontrId));
            params.add(TSqlDbFactory.createParam(2, dokId));
            return TSqlDbFactory.write(resource, exists ? saveOrUpdateDokKontr(dokId) : "Insert Into DokKontr(KontrId,DokId)  Values(?,?)", params,userName, release);
        }
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        // Parameter numbers are assigned in order, so a missing DokId leaves only parameter 1 for
        // the insert.
        int _parm = 1;
        params.add(TSqlDbFactory.createParam(_parm ++, kontrId));
        if(dokId != null) {
            params.add(TSqlDbFactory.createParam(_parm++, dokId));
        }
        return TSqlDbFactory.write(resource, saveOrUpdateDokKontr(dokId), params, userName, release);

    }

        /*
        Dodaje lub uaktualnia rekord w tabeli DokKontr
     */
    public static void writeDokKontr(int dokId, int KontrId, ISqlDbResource resource, boolean release)
        throws ESqlDbException
        {
            try
            {
                // Passes false so that the finally block below is the only place the resource is
                // released.
                UdrStruct dokKontrRecord = TPcmDokKontr.readDokKontrRecordByDokId(dokId, resource, false );

                if( dokKontrRecord != null )
                {
                    /* istnieje rekord dla tego dokument i trzeba sprawdzić, czy kontrahent się zgadza.
                     * Jeśli nie, trzeba zaktualizować
                     */
                    if( UdrGetter.getFieldAsInt(dokKontrRecord, "KontrId") != KontrId)
                    {
                        // Only a row with a different KontrId is rewritten, so repeating a call
                        // with the same pair writes nothing.
                        updateDokKontr(dokId, KontrId, resource,false);
                    }
                }
                else
                {
                    ArrayList params = TSqlDbFactory.createEmptyParamList();
                    params.add(TSqlDbFactory.createParam(1, KontrId));
                    params.add(TSqlDbFactory.createParam(2, dokId));
                    // Passes an empty user name and release false; release is left to the finally
                    // block.
                    TSqlDbFactory.write(resource, "Insert Into DokKontr(KontrId,DokId) Values(?,?)", params, "", false);
                }
            }
            finally
            {
                if (release) {
                    resource.release();
                }
            }

        }

    public static void deleteDokKontr(int dokId,ISqlDbResource resource, boolean release)
            throws UdrException, ESqlDbException {
        try{
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("DokId", dokId));
            // The write count is discarded. The finally block releases the resource even when the
            // delete throws.
            TSqlDbNamedFactory.write(resource, deleteDokKontrByDokId(), namedParams, "", false);
        }
        finally {
            if (release) {
                resource.release();
            }
        }
    }

    public static void updateDokKontr(int dokId, int kontrid, ISqlDbResource resource, boolean release)
            throws ESqlDbException {
        // Named parameters are matched by name, so their order in the list does not matter;
        // release is forwarded to the factory.
        String updateSql = "UPDATE DokKontr SET KontrId=:kontrId WHERE DokId=:dokId";
        ArrayList namedParams = new ArrayList<>();
        namedParams.add(TSqlDbNamedFactory.createParam("dokId", dokId));
        namedParams.add(TSqlDbNamedFactory.createParam("kontrId", kontrid));
        TSqlDbNamedFactory.write(resource, updateSql, namedParams, "", release);
    }
}
