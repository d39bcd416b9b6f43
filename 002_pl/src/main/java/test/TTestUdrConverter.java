/*
 * Reads document rows through a SQL resource, sums the Wartosc column and times the read. The ODBC
 * bridge driver is loaded by name and a connection is opened. A database wrapper then gives one
 * resource, and an iterator over the query is read to the end, adding each row's value and
 * counting rows. Two converter classes show how column maps and rows can be filtered or grouped by
 * name.
 */
package test;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestUdrConverter {

    public static void main(String[] args) {

        Connection con;
        String ldb = "";
        String ddb = "C:\\Projects\\PcmWin.Bazy\\Demo\\Pcm72Connection.dll";

        try {
            // If this driver class is missing, the method returns before any connection attempt.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            con = TPcm72Connection.getConnection("jdbc:odbc:Massive", "dba", "<DB_PASSWORD>");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed connection leaves con null, and execution goes on into the read.
            con = null;
        }

        UdrClosableIterator iter = null;
        try {

            iter = TSqlDbFactory.readIteratorWithVertConv(TSqlDbFactory.createDb(con, 20, "[TestUdrConverter]", 2, null).getSingleResource(), "select * from PozDok where DokId<10000 order by DokId", TSqlDbFactory.createEmptyParamList(), null, true);
            ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();

            tm.start();
            int count = 0;
            BigDecimal suma = BigDecimal.ZERO;
            while (iter.next()) {
                suma = suma.add(iter.getCurrentValue().getFieldBigDecimalValue("Wartosc"));
                count++;
            }
            tm.stop();

            System.out.println("SUM(Wartosc) = " + TNumbersFactory.createNumber(suma).toStringFormattedNoTrailingZeros(4));
            System.out.println("Wczytano " +  count + " rekordów, w czasie " + tm.getTimeDiffMilisec() + " ms.");

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        } catch (ESqlDbException e) {
            e.printStackTrace();
        } catch (UdrException e) {
            e.printStackTrace();
        } finally {
            // iter stays null if readIteratorWithVertConv throws, so it is closed only when it was
            // created.
            if (iter != null) {
                iter.close();
            }
        }
    }

    /**
     * Treats runs of consecutive rows that share a TowId as groups.
     */
    private static class TLocVertConverter implements UdrVerticalConverter {

        /**
         * Set by convertColumnMap; the other two methods look up column numbers in it, so that
         * call must come first.
         */
        private UdrRowConverter.UdrColumnMap locMap = null;

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            locMap = map;
            return map;
        }

        /**
         * Only the group's first row is checked: null is returned when its Nazwa starts with "P",
         * otherwise that row itself.
         */
        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap map, ArrayList<Object[]> rowList) throws UdrException {
            int nazwaCol = locMap.get("Nazwa").getColumnNumber();
            String nazwaVal = (String) rowList.get(0)[nazwaCol];
            if (nazwaVal.startsWith("P")) {
                return null;
            }
            return rowList.get(0);
        }

        /**
         * A null oldRow means there is no previous row, so the first row always starts a group.
         * Otherwise the TowId values are unboxed and compared: 5 and 5 keep the group, while 5 and
         * 7 start a new one.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap map, Object[] oldRow, Object[] newRow) {
            if (oldRow == null) {
                return true;
            }
            int towIdCol = locMap.get("TowId").getColumnNumber();
            int towIdOldVal = (Integer) oldRow[towIdCol];
            int towIdNewVal = (Integer) newRow[towIdCol];
            if (towIdOldVal != towIdNewVal) {
                return true;
            }
            return false;
        }
    };

    /**
     * Per-row variant: returns null for rows whose Nazwa starts with "O" and the row unchanged
     * otherwise, using the map saved by convertColumnMap.
     */
    private static class TLocRowConverter implements UdrRowConverter {

        private UdrRowConverter.UdrColumnMap locMap = null;

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap map) {
            locMap = map;
            return map;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            if (((String) row[locMap.get("Nazwa").getColumnNumber()]).startsWith("O")) {
                return null;
            }
            return row;
        }
    };
}
