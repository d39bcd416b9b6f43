/*
 * Reads and writes templates: header rows in table Wzorzec and their item rows in table PozWz.
 * readWzorzecAll runs one LEFT OUTER JOIN sorted by WzId, and WzorzecUdrVerticalConverter folds
 * each run of rows with the same WzorzecId into one struct with Id, Typ, Nazwa and a Pozycje
 * table; readAllWzorzecIdList drains that iterator to collect ids. wzorzecWriteNaglowek inserts or
 * updates a header, wzorzecWriteTowary replaces a header's items, and deleteWzorzecById removes
 * items before the header. Intermediate writes pass false as the close flag so the resource stays
 * open, and aCloseResource is honoured only at the end or on failure.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;

public class TPcmWzorzec {

    /**
     * isNewRow marks a group boundary when WzorzecId changes between two rows, which works only
     * because the query sorts by WzId; convertRowList then builds one struct from a group, in the
     * layout given by convertColumnMap.
     */
    private static class WzorzecUdrVerticalConverter implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aDbColumnMap) {
            // Output layout: indexes 0 to 3 here must match the fields[] slots filled in
            // convertRowList; the incoming aDbColumnMap is not consulted.
            UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("Id", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("Typ", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            result.put("Nazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            result.put("Pozycje", new TUdrColumnMapItem(3, UdrStruct.FieldType.TABLE));
            return result;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap aColumnMap, ArrayList<Object[]> aDbRowList) throws UdrException {
            Object fields[] = new Object[4];
            // Header values come from the group's first row; every row in a group repeats the same
            // Wzorzec columns because of the join.
            fields[0] = UdrFactory.getKeyIdAsInt(aDbRowList.get(0)[aColumnMap.get("WzorzecId").getColumnNumber()]);
            fields[1] = aDbRowList.get(0)[aColumnMap.get("WzorzecTyp").getColumnNumber()];
            fields[2] = aDbRowList.get(0)[aColumnMap.get("WzorzecNazwa").getColumnNumber()];

            TBaseUdrTable pozycje = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for(int i = 0; i < aDbRowList.size(); i++) {
                // A header with no items still yields one joined row whose PozWz columns are null,
                // so template 5 with no items gives one struct with an empty Pozycje table rather
                // than a blank item.
                if (aDbRowList.get(i)[aColumnMap.get("PozWzTowarId").getColumnNumber()] == null) continue;
                
                TBasicUdrStruct pozycja = new TBasicUdrStruct();
                pozycja.addIntegerValue("PozycjaTowId", UdrFactory.getKeyIdAsInt(aDbRowList.get(i)[aColumnMap.get("PozWzTowarId").getColumnNumber()]));
                // The casts require these column values to arrive as Integer and BigDecimal; any
                // other type raises ClassCastException.
                pozycja.addIntegerValue("PozycjaTowKolejnosc", (Integer) aDbRowList.get(i)[aColumnMap.get("PozWzKolejnosc").getColumnNumber()]);
                pozycja.addBigDecimalValue("PozycjaTowIloscPlus", (BigDecimal) aDbRowList.get(i)[aColumnMap.get("PozWzIloscPlus").getColumnNumber()]);
                pozycja.addBigDecimalValue("PozycjaTowIloscMinus", (BigDecimal) aDbRowList.get(i)[aColumnMap.get("PozWzIloscMinus").getColumnNumber()]);
                // Item keys here are PozycjaTowId, PozycjaTowKolejnosc, PozycjaTowIloscPlus and
                // PozycjaTowIloscMinus, while wzorzecWriteTowary reads TowId, TowarIloscPlus and
                // TowarIloscMinus, so items read here need renaming before they are written back.
                pozycje.addElement(pozycja);
            }

            fields[3] = pozycje;
            return fields;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap aColumnMap, Object[] aRowA, Object[] aRowB) {
            UdrRowConverter.UdrColumnMapItem item = aColumnMap.get("WzorzecId");
            if (UdrFactory.getKeyIdAsInt(aRowA[item.getColumnNumber()])
                    != UdrFactory.getKeyIdAsInt(aRowB[item.getColumnNumber()])) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns each template id once, in the order first seen. A UdrException is rethrown as
     * ESqlDbException, and the iterator is closed in finally on both success and failure.
     */
    public static List<Integer> readAllWzorzecIdList(ISqlDbResource aDbResource, boolean aCloseResource) throws ESqlDbException {
        List<Integer> result = new ArrayList<>();
        UdrClosableIterator itr = null;
        try {
            itr = readWzorzecAll(aDbResource, aCloseResource);
            while (itr.next()) {
                UdrStruct wzorzecStruct = itr.getCurrentValue();
                // List.contains is a linear scan, so the duplicate check costs time proportional
                // to the ids already collected.
                if (result.contains(wzorzecStruct.getFieldIntegerValue("Id")) != true) {
                    result.add(wzorzecStruct.getFieldIntegerValue("Id"));
                }
            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (itr != null) {
                itr.close();
            }
        }
        return result;
    }

    /**
     * Returns an open iterator that the caller must close, as readAllWzorzecIdList does in its
     * finally block. The ORDER BY is required: without it rows of one template could be split into
     * several groups.
     */
    public static UdrClosableIterator readWzorzecAll(ISqlDbResource aDbResource, boolean aCloseResource) throws ESqlDbException {
        String query = "SELECT Wzorzec.WzId AS WzorzecId,\t\t"
                + "Wzorzec.TypWzorca AS WzorzecTyp,\t\t"
                + "Wzorzec.Nazwa AS WzorzecNazwa,\t\t"
                + "PozWz.Kolejnosc AS PozWzKolejnosc,\t\t"
                + "PozWz.TowId AS PozWzTowarId,\t\t"
                + "PozWz.IloscPlus AS PozWzIloscPlus,\t\t"
                + "PozWz.IloscMinus AS PozWzIloscMinus "
                + "FROM Wzorzec "
                + "LEFT OUTER JOIN PozWz ON (Wzorzec.WzId = PozWz.WzId) "
                + "ORDER BY Wzorzec.WzId";

        return TSqlDbNamedFactory.readIteratorWithVertConv(aDbResource, query, TSqlDbNamedFactory.createEmptyParamList(), new WzorzecUdrVerticalConverter(), aCloseResource);
    }

    /**
     * With a WzId field present, only the TypWzorca and Nazwa fields that exist are updated, and
     * the given WzId is returned; without one, a row is inserted and the value that write returns
     * for aSqlDbKeyName is returned. For example, {WzId=7, Nazwa="A"} becomes "UPDATE Wzorzec SET
     * Nazwa = :nazwa WHERE WzId = :wzId" and returns 7. The finally block releases the resource
     * when asked, even after an exception.
     */
    public static Integer wzorzecWriteNaglowek(ISqlDbResource aDbResource, UdrStruct aWzorzecRecord, String aSqlDbKeyName, boolean aCloseResource) throws ESqlDbException, UdrException {
        try {
            String query = "";
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            if (aWzorzecRecord.hasField("WzId")) {
                query = "UPDATE Wzorzec SET";
                if (aWzorzecRecord.hasField("TypWzorca")) {
                    query += " TypWzorca = :typWzorca,";
                    paramList.add(TSqlDbNamedFactory.createParam("typWzorca", aWzorzecRecord.getFieldIntegerValue("TypWzorca")));
                }
                if (aWzorzecRecord.hasField("Nazwa")) {
                    query += " Nazwa = :nazwa,";
                    paramList.add(TSqlDbNamedFactory.createParam("nazwa", aWzorzecRecord.getFieldStringValue("Nazwa")));
                }
                // The trailing comma is cut before the WHERE clause is added. If neither field is
                // present the query stays "UPDATE Wzorzec SET", nothing is executed, and WzId is
                // still returned.
                if (query.endsWith(",")) {
                    query = query.substring(0, query.length() - 1);
                    query += " WHERE WzId = :wzId";
                    paramList.add(TSqlDbNamedFactory.createParam("wzId", aWzorzecRecord.getFieldIntegerValue("WzId")));
                    TSqlDbNamedFactory.write(aDbResource, query, paramList, "", false);
                }
                return aWzorzecRecord.getFieldIntegerValue("WzId");
            } else {
                // Both TypWzorca and Nazwa are read unconditionally for an insert.
                query = "INSERT INTO Wzorzec(TypWzorca, Nazwa) VALUES (:typWzorca, :nazwa)";
                paramList.add(TSqlDbNamedFactory.createParam("typWzorca", aWzorzecRecord.getFieldIntegerValue("TypWzorca")));
                paramList.add(TSqlDbNamedFactory.createParam("nazwa", aWzorzecRecord.getFieldStringValue("Nazwa")));

                return TSqlDbNamedFactory.write(aDbResource, query, paramList, aSqlDbKeyName, false);
            }
        } finally {
            if (aCloseResource == true) {
                aDbResource.release();
            }
        }
    }

    /**
     * Replaces all items of template aWzId: it deletes the existing rows, then inserts one row per
     * list element. An empty list leaves the template with no items. Any exception is wrapped in
     * ESqlDbException after the resource is released; on success it is released after the loop.
     */
    public static void wzorzecWriteTowary(ISqlDbResource aDbResource, Integer aWzId, List<UdrStruct> aTowaryTable, boolean aCloseResource) throws ESqlDbException {
        try {
            String query = "DELETE FROM PozWz WHERE WzId=:wzId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("wzId", aWzId));
            // The resource is kept open for the inserts below and released after they finish.
            TSqlDbNamedFactory.write(aDbResource, query, params, "", false);

            query = "INSERT INTO PozWz(WzId, Kolejnosc, TowId, IloscPlus, IloscMinus) VALUES(:wzId, :kolejnosc, :towId, :iloscPlus, :iloscMinus)";
            for (int i = 0; i < aTowaryTable.size(); i++) {
                UdrStruct udrStruct = aTowaryTable.get(i);
                params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("wzId", aWzId));
                // Kolejnosc is renumbered from list position, starting at 1, so the third element
                // is stored with Kolejnosc 3 whatever order field the struct carries.
                params.add(TSqlDbNamedFactory.createParam("kolejnosc", i + 1));
                params.add(TSqlDbNamedFactory.createParam("towId", udrStruct.getFieldIntegerValue("TowId")));
                params.add(TSqlDbNamedFactory.createParam("iloscPlus", udrStruct.getFieldBigDecimalValue("TowarIloscPlus")));
                params.add(TSqlDbNamedFactory.createParam("iloscMinus", udrStruct.getFieldBigDecimalValue("TowarIloscMinus")));
                TSqlDbNamedFactory.write(aDbResource, query, params, "", false);
            }
        } catch(Exception ex) {
            if (aCloseResource && aDbResource != null) {
                aDbResource.release();
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        if (aCloseResource && aDbResource != null) {
            aDbResource.release();
        }
    }
    
    /**
     * Items go first so that no PozWz row is left pointing at a deleted header. On success,
     * releasing the resource is left to the last write via aCloseResource; on failure the catch
     * block releases it and wraps the exception.
     */
    public static void deleteWzorzecById(ISqlDbResource aDbResource, Integer aWzId, boolean aCloseResource) throws ESqlDbException {
        try {
            // delete items
            String query = "DELETE FROM PozWz WHERE WzId=:wzId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("wzId", aWzId));
            // The resource stays open here; only the header delete below may release it.
            TSqlDbNamedFactory.write(aDbResource, query, params, "", false);

            // delete header
            query = "DELETE FROM Wzorzec WHERE WzId=:wzId";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("wzId", aWzId));
            TSqlDbNamedFactory.write(aDbResource, query, params, "", aCloseResource);

        } catch(Exception ex) {
            if (aCloseResource && aDbResource != null) {
                aDbResource.release();
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }
}
