package pl.com.galnolix.pos72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;

/**
 * Odczyt numeru wersji struktury bazy danych POS (tabela StructureVersion).
 */
public class TDbLibVersionControlBase {

    private static String readVersionQuery() {
        return "SELECT * FROM StructureVersion";
    }

    /**
     * Odczytuje wersje zapisana w StructureVersion. Pusta tabela, nieczytelna wartosc lub blad
     * odczytu daja UNVERSION.
     */
    public static VersionOfDatabase getVersionNumber(ISqlDbResource resource, boolean release) {
        UdrClosableIterator iterator = null;
        VersionOfDatabase result = VersionOfDatabase.UNVERSION;
        try {
            iterator = TSqlDbFactory.readIteratorWithRowConv(resource,
                    readVersionQuery(),
                    TSqlDbFactory.createEmptyParamList(),
                    new TVersionNumberRowConverter(),
                    release);

            if (iterator.next()) {
                UdrStruct struct = iterator.getCurrentValue();
                try {
                    result = VersionOfDatabase.getVersionName(Integer.parseInt(struct.getFieldStringValue("Version").trim()));
                } catch (IllegalArgumentException ex) {
                    result = VersionOfDatabase.UNVERSION;
                }
            }
            iterator.close();

        } catch (ESqlDbException e) {
            e.printStackTrace();
        } catch (UdrException e) {
            e.printStackTrace();
        } finally {
            if (release) {
                resource.release();
            }
        }
        return result;
    }

    private static class TVersionNumberRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("Version", TSqlDbFactory.createColumnMapItem(0, FieldType.STRING));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] rowData) throws UdrException {
            Object[] objs = new Object[1];
            objs[0] = rowData[columnMap.get("Version").getColumnNumber()].toString();
            return objs;
        }
    }

    /**
     * Numery wersji struktury bazy POS zapisywane w StructureVersion. UNVERSION (-1) oznacza
     * takze brak lub nieczytelny wiersz.
     */
    public enum VersionOfDatabase {

        UNVERSION(-1),
        ZERO(0),
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4),
        FIVE(5),
        SIX(6),
        SEVEN(7),
        EIGHT(8),
        NINE(9),
        TEN(10),
        ELEVEN(11),
        TWELVE(12),
        THIRTEEN(13),
        FOURTEEN(14),
        FIFTEEN(15),
        SIXTEEN(16),
        SEVENTEEN(17),
        EIGHTEEN(18),
        NINETEEN(19),
        TWENTY(20),
        TWENTY_ONE(21),
        TWENTY_TWO(22),
        TWENTY_THREE(23),
        TWENTY_FOUR(24),
        TWENTY_FIVE(25),
        TWENTY_SIX(26),
        TWENTY_SEVEN(27),
        TWENTY_EIGHT(28);

        private int numberValue;

        private VersionOfDatabase(int number) {
            this.numberValue = number;
        }

        public int getNumberVersion() {
            return this.numberValue;
        }

        /**
         * Numer bez stalej w wyliczeniu daje ZERO.
         */
        public static VersionOfDatabase getVersionName(int numberVersion) {
            for (VersionOfDatabase version : VersionOfDatabase.values()) {
                if (version.numberValue == numberVersion) {
                    return version;
                }
            }
            return VersionOfDatabase.ZERO;
        }
    }
}
