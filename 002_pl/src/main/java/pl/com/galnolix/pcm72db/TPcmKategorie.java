/*
 * Reads and writes categories (Kategoria) and their parameter links (KatParam), and reads
 * parameters together with their listed values (PARAMETR joined to PARWARTOSC). The two grouped
 * reads run one ordered outer-join query and pass it to readIteratorWithVertConv with a vertical
 * converter. The converter's isNewRow cuts the flat join rows into groups by key, and its
 * convertRowList folds each group into a single row holding id, name and a nested table of
 * structs. The write methods build named-parameter SQL and call TSqlDbNamedFactory.write. Every
 * public method takes a resource and a release flag, releases the resource in finally when the
 * flag is true, and passes false on internal calls so that several statements share one open
 * resource.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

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
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;

public class TPcmKategorie {

    // Pobiera listę kategorii wraz z ich parametrami, kolejnością i wartościami domyślnymi.
    static public UdrClosableIterator readCategoryGroup(ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();

            // The left outer join keeps categories that have no KatParam rows; such a category
            // yields one row with a null ParId. Ordering by K.KatId keeps all rows of one category
            // next to each other, and isNewRow depends on that to group them correctly.
            String preparedSQL = "select"
                    + " K.*, KP.ParId, KP.Kolejnosc, KP.WartDom"
                    + " from Kategoria K left outer join KatParam KP on K.KatId=KP.KatId "
                    + " order by K.KatId, KP.ParId";
            return TSqlDbNamedFactory.readIteratorWithVertConv(resource, preparedSQL, paramList,
                    new TCategoryGroupUdrVerticalConvert(), false);
        } finally {
            if (release)
                resource.release();
        }
    }

    // Obluga TCategoryGroupUdrVerticalConvert.
    private static class TCategoryGroupUdrVerticalConvert implements UdrVerticalConverter {

        /**
         * The incoming map is ignored. The output row is fixed at three columns: 0 holds KatId as
         * an integer, 1 holds Nazwa as a string, and 2 holds KatParam as a nested table. These
         * indexes must match the slots that convertRowList fills.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aColumnMap) {

            UdrRowConverter.UdrColumnMap tmpColumnMap = UdrFactory.createColumnMap();
            tmpColumnMap.put("KatId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            tmpColumnMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            tmpColumnMap.put("KatParam", new TUdrColumnMapItem(2, UdrStruct.FieldType.TABLE));
            return tmpColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap aColumnMap, ArrayList<Object[]> aRowList) throws UdrException {
            // Receives all join rows of one category. KatId and Nazwa repeat on every row of the
            // group, so both are read from the first row only.
            Object tmpColumnList[] = new Object[3];

            //Lista parametrów
            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            tmpColumnList[0] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[aColumnMap.get("KatId").getColumnNumber()]);
            tmpColumnList[1] = aRowList.get(0)[aColumnMap.get("Nazwa").getColumnNumber()];

            for (int index = 0; index < aRowList.size(); index++) {
                // A null ParId comes from a category with no parameters. Skipping that row leaves
                // an empty table. For example, category 5 linked to parameters 2 and 7 arrives as
                // two rows and becomes [5, name, table of two structs].
                if (aRowList.get(index)[aColumnMap.get("ParId").getColumnNumber()] != null) {
                    Integer parId = UdrFactory.getKeyIdAsInt(aRowList.get(index)[aColumnMap.get("ParId").getColumnNumber()]);
                    // Kolejnosc and WartDom are cast straight to Integer, so both columns must
                    // arrive as Integer objects. Any other numeric type throws ClassCastException
                    // here.
                    Integer kolejnosc = (Integer) aRowList.get(index)[aColumnMap.get("Kolejnosc").getColumnNumber()];
                    Integer warDom = (Integer) aRowList.get(index)[aColumnMap.get("WartDom").getColumnNumber()];

                    TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                    udrStruct.addIntegerValue("ParId", parId);
                    udrStruct.addIntegerValue("Kolejnosc", kolejnosc);
                    udrStruct.addIntegerValue("WartDom", warDom);
                    udrTable.addElement(udrStruct);
                }
            }
            tmpColumnList[2] = udrTable;
            return tmpColumnList;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap aColumnMap, Object[] thisRow, Object[] previousRow) {
            UdrRowConverter.UdrColumnMapItem columnMapItem = aColumnMap.get("KatId");
            // A change of KatId between two consecutive rows starts a new output row. This
            // grouping only works because the query sorts by KatId.
            if (UdrFactory.getKeyIdAsInt(thisRow[columnMapItem.getColumnNumber()])
                    != UdrFactory.getKeyIdAsInt(previousRow[columnMapItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }

    // Pobiera listę parametrów wraz z ich wartościami.
    static public UdrClosableIterator categoryListRead(ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();

            // Follows the same pattern as readCategoryGroup, but uses the parameter/value query
            // from readCategory and its own converter.
            return TSqlDbNamedFactory.readIteratorWithVertConv(resource, readCategory(), paramList,
                    new TCategoryUdrVerticalConvert(), false);
        } finally {
            if (release) {
                resource.release();
            }
        }

    }

    // Obluga TCategoryUdrVerticalConvert.
    private static class TCategoryUdrVerticalConvert implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aColumnMap) {
            UdrRowConverter.UdrColumnMap tmpColumnMap = UdrFactory.createColumnMap();
            // Output columns use English names that differ from the source aliases: CategoryId,
            // Name and CategoryValues at indexes 0, 1 and 2.
            tmpColumnMap.put("CategoryId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            tmpColumnMap.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            tmpColumnMap.put("CategoryValues", new TUdrColumnMapItem(2, UdrStruct.FieldType.TABLE));
            return tmpColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap aColumnMap, ArrayList<Object[]> aRowList) throws UdrException {
            Object tmpColumnList[] = new Object[3];

            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // The keys PPARID, PNAZWA, WWARTOSC, WKOLEJNOSCLISTY and WTEKST must match the aliases
            // in readCategory exactly. Renaming an alias there breaks the lookups here.
            tmpColumnList[0] = UdrFactory.getKeyIdAsInt(aRowList.get(0)[aColumnMap.get("PPARID").getColumnNumber()]);
            tmpColumnList[1] = aRowList.get(0)[aColumnMap.get("PNAZWA").getColumnNumber()];
            //dane wartosci
            for (int index = 0; index < aRowList.size(); index++) {

                Object wartosc = aRowList.get(index)[aColumnMap.get("WWARTOSC").getColumnNumber()];
                Object kolejnoscListy = aRowList.get(index)[aColumnMap.get("WKOLEJNOSCLISTY").getColumnNumber()];
                Object tekst = aRowList.get(index)[aColumnMap.get("WTEKST").getColumnNumber()];

                //jak wyjdzie lista ktora nie ma w ktorejs kolumnie cokolwiek nie zostanie przerobiona
                if (wartosc != null && kolejnoscListy != null && tekst != null) {
                    TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                    // Only WWARTOSC, stored as CategoryValueId, and WTEKST, stored as Name, are
                    // kept. WKOLEJNOSCLISTY is only checked for null; its effect is the row order
                    // set by the query.
                    udrStruct.addIntegerValue("CategoryValueId", UdrFactory.getKeyIdAsInt(aRowList.get(index)[aColumnMap.get("WWARTOSC").getColumnNumber()]));
                    // new String makes a separate String object from the column value before
                    // storing it.
                    udrStruct.addStringValue("Name", new String((String) aRowList.get(index)[aColumnMap.get("WTEKST").getColumnNumber()]));
                    udrTable.addElement(udrStruct);
                }
            }
            tmpColumnList[2] = udrTable;
            return tmpColumnList;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap aColumnMap, Object[] thisRow, Object[] previousRow) {
            // Groups rows by parameter id, in the same way the category converter groups by KatId.
            UdrRowConverter.UdrColumnMapItem columnMapItem = aColumnMap.get("PPARID");
            if (UdrFactory.getKeyIdAsInt(thisRow[columnMapItem.getColumnNumber()])
                    != UdrFactory.getKeyIdAsInt(previousRow[columnMapItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }

    /**
     * The query orders by ParID, then by KolejnoscListy. This keeps each parameter's rows adjacent
     * for isNewRow and puts its values in list order inside CategoryValues.
     */
    private static String readCategory() {
        return "SELECT P.PARID as PPARID,P.NAZWA as PNAZWA,W.WARTOSC as WWARTOSC,W.KOLEJNOSCLISTY AS WKOLEJNOSCLISTY, W.TEKST as WTEKST "
                + "FROM PARAMETR P LEFT OUTER JOIN PARWARTOSC W ON P.PARID=W.PARID ORDER By P.ParID, W.KolejnoscListy";
    }


    // Tworzy kategorię.
    static public int writeKategoria(String nazwa,
                             String comment,
                             ISqlDbResource resource,
                             boolean release) throws ESqlDbException {    try {
        // The int returned by write is passed back to the caller, and writeOrUpdateKategoria uses
        // it as the KatId of the new category. The comment argument is passed through to write
        // only on this insert.
        String preparedSQL = "INSERT INTO Kategoria(Nazwa) VALUES (:nazwa)";

        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));

        return TSqlDbNamedFactory.write(resource, preparedSQL, paramList, comment, false);
    } finally {
        if (release)
            resource.release();
        }
    }

    // Tworzy wpis w tabeli parametrów kategorii.
    static public void katParamWrite(int katId,
                            int parId,
                            int kolejnosc,
                            int wartDom,
                            ISqlDbResource resource,
                            boolean release) throws ESqlDbException {    try {
        // Inserts one link with no existence check. writeOrUpdateKategoria deletes a category's
        // links before calling this, so repeated saves do not pile up rows.
        String preparedSQL = "INSERT INTO KatParam(KatId, ParId, Kolejnosc, WartDom) VALUES (:katId, :parId, :kolejnosc, :wartDom)";

        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("katId", katId));
        paramList.add(TSqlDbNamedFactory.createParam("parId", parId));
        paramList.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
        paramList.add(TSqlDbNamedFactory.createParam("wartDom", wartDom));

        TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);
    } finally {
        if (release) {
            resource.release();
        }
    }
    }

    // Kasuje kategorię wraz z jej parametrami.
    static public void kategoriaDelete(int katId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            // Removes the child KatParam rows before the Kategoria row, so no link is left
            // pointing at a removed category. Both statements run on the same resource.
            String preparedSQL = "DELETE FROM KatParam WHERE KatId=:katId";

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("katId", katId));

            TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);

            preparedSQL = "DELETE FROM Kategoria WHERE KatId=:katId";

            paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("katId", katId));

            TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    // Kasuje parametry kategorii.
    static public void katParamDeleteAllForKategoria(int katId, ISqlDbResource resource, boolean release) throws ESqlDbException {    try {
        String preparedSQL = "DELETE FROM KatParam WHERE KatId=:katId";

        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("katId", katId));

        TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);
    } finally {
        if (release) {
            resource.release();
        }
    }
    }

    // Pobiera identyfikatory wszystkich kategorii.
    static public UdrClosableIterator kategoriaReadAllId(ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            // The query has no ORDER BY, so the ids come in whatever order the database returns
            // them.
            String preparedSQL = "SELECT KatId FROM Kategoria";

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();

            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, preparedSQL, paramList, null, false);
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    // Ustawia nazwę dla kategorii o zadanym identyfikatorze.
    static public void updateKategoria(int katId,
                                String nazwa,
                                ISqlDbResource resource,
                                boolean release) throws ESqlDbException {    try {
        String preparedSQL = "UPDATE Kategoria SET Nazwa=:nazwa WHERE KatId=:katId";

        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
        paramList.add(TSqlDbNamedFactory.createParam("katId", katId));

        TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);
    } finally {
        if (release) {
            resource.release();
        }
    }
    }

    // Zapisuje do bazy strukturę kategorii w formacie UdrStruct.
    static public int writeOrUpdateKategoria(final UdrStruct aKat,
                                      ISqlDbResource resource,
                                      String comment,
                                      boolean release) throws UdrException, ESqlDbException {
        try {
            // Both branches below assign katId, so -1 is never returned.
            int katId = -1;

            // Jeżeli w strukturze został podany katId, mamy do czynienia
            // z aktualizacją istniejącego rekordu...

            if (aKat.hasField("KatId")) {
                ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();

                // The UPDATE is built piece by piece, and every optional field appends "col =
                // :param,". For {KatId=4, Nazwa="X"} the result is "UPDATE Kategoria SET Nazwa =
                // :nazwa WHERE KatId = :katId".
                String preparedSQL = "UPDATE Kategoria SET";
                if (aKat.hasField("Nazwa")) {
                    preparedSQL += " Nazwa = :nazwa,";
                    paramList.add(TSqlDbNamedFactory.createParam("nazwa", aKat.getFieldStringValue("Nazwa")));
                }

                // Aktualizacja tylko wtedy, gdy jest co zmienić.
                if (preparedSQL.endsWith(",")) {
                    // A trailing comma means at least one field was appended. Removing it gives
                    // valid SQL. Without Nazwa the text stays "UPDATE Kategoria SET", no statement
                    // runs, and the given KatId is still used below.
                    preparedSQL = preparedSQL.substring(0, preparedSQL.length() - 1);
                    preparedSQL += " WHERE KatId = :katId";

                    paramList.add(TSqlDbNamedFactory.createParam("katId", aKat.getFieldIntegerValue("KatId")));

                    TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);
                }
                katId = aKat.getFieldIntegerValue("KatId");

            } else {  // Inaczej tworzymy nowy rekord.

                // Nowy indeks.
                katId = writeKategoria(aKat.getFieldStringValue("Nazwa"), comment, resource, false);
            }

            // Teraz kasujemy parametry kategorii,
            // i wpisujemy nowe, zdefiniowane przez podaną tabelę struktur.

            katParamDeleteAllForKategoria(katId, resource, false);

            if (aKat.hasField("Parametry")) {
                UdrTable parametry = aKat.getFieldTableValue("Parametry");
                if (parametry != null) {
                    if (parametry.getCount() > 0) {
                        for (int i = 0; i < parametry.getCount(); i++) {
                            // Each element must be a UdrStruct that carries integer fields ParId,
                            // Kolejnosc and WartDom. They are written in table order.
                            UdrStruct parametr = (UdrStruct) parametry.getValue(i);
                            katParamWrite(katId, parametr.getFieldIntegerValue("ParId"), parametr.getFieldIntegerValue("Kolejnosc"), parametr.getFieldIntegerValue("WartDom"), resource, false);
                        }
                    }
                }
            }

            return katId;
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

}
