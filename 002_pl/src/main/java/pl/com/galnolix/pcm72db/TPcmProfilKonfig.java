/*
 * Reads one profile's settings of a single group from ProfilKonfig and returns each row as a
 * four-field record through a row converter.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmProfilKonfig {

    /**
     * Returns an open iterator for the caller to close; closeOnRelease is passed to the read as
     * its last flag.
     */
    public static UdrClosableIterator readProfilKonfig(ISqlDbResource dbRes, int profilId, final String paramGroup, boolean closeOnRelease) throws ESqlDbException {
        // ParGrupa is compared as given, while writeProfilKonfig stores it in lower case, so a
        // mixed-case group finds nothing on a case-sensitive collation. Rows are ordered by
        // ParNazwa and Kolejny, so pieces of a long value arrive in sequence.
        String query = "select ProfilId, ParNazwa, Kolejny, Wartosc, Zmiana, Utworzony from ProfilKonfig where profilId = ? and ParGrupa = ? order by ParNazwa, Kolejny";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, profilId));
        params.add(TSqlDbFactory.createParam(2, paramGroup));
        UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(dbRes, query, params, new TProfilKonfigUdrVerticalConverter(), closeOnRelease);
        return it;
    }

    /**
     * Maps ParNazwa, Wartosc, Zmiana and Utworzony to Name, Type, LastUpdate and Creation; Name
     * and Type are the fields writeOrUpdateProfile reads from AUTHORITIES entries. ProfilId and
     * Kolejny are selected but dropped, so a value stored in several pieces comes back as several
     * records with the same Name, not joined back together.
     */
    private static class TProfilKonfigUdrVerticalConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap dbItColumnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            int column = 0;
            // The key order here sets the output positions, which convertRow fills as indexes 0 to
            // 3.
            result.put("Name", new TUdrColumnMapItem(column++, UdrStruct.FieldType.STRING));
            result.put("Type", new TUdrColumnMapItem(column++, UdrStruct.FieldType.STRING));
            result.put("LastUpdate", new TUdrColumnMapItem(column++, UdrStruct.FieldType.DATE));
            result.put("Creation", new TUdrColumnMapItem(column++, UdrStruct.FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap dbItColumnMap, Object[] row) throws UdrException {
            Object[] result = new Object[4];
            result[0] = row[dbItColumnMap.get("ParNazwa").getColumnNumber()];
            result[1] = row[dbItColumnMap.get("Wartosc").getColumnNumber()];
            result[2] = row[dbItColumnMap.get("Zmiana").getColumnNumber()];
            result[3] = row[dbItColumnMap.get("Utworzony").getColumnNumber()];
            return result;
        }

    }
}
