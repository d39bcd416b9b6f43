/*
 * Reads every Wzorzec row whose TypWzorca is 1, joined with its PozWz rows and the matching Towar
 * row, and returns them as a closable iterator. A private converter turns each result row into
 * seven typed values. The ORDER BY on WzId, then Kolejnosc, keeps all positions of one Wzorzec
 * together and in sequence, so a caller walking the iterator can detect a group change by a new
 * WzId. The in_return_sql_resource flag only decides whether the resource is released in the
 * finally block after the iterator has been created.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmWzorzec {

        /**
         * Reshapes each row of the join into a fixed seven-slot array whose order follows the
         * SELECT list: WzId, Nazwa, TowId, IloscPlus, IloscMinus, Kolejnosc, CenaDet.
         */
        private static class WzorcePrzesuniecZPozycjamiConverter implements UdrRowConverter {

                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap in_columns) {
                        // The incoming map is ignored and a new one is built; indices 0 to 6 here
                        // must match the slots filled in convertRow, so the two methods have to be
                        // changed together.
                        UdrColumnMap columns = UdrFactory.createColumnMap();
                        columns.put("Wzid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                        columns.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
                        columns.put("Towid", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
                        columns.put("IloscPlus", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
                        columns.put("IloscMinus", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
                        columns.put("Kolejnosc", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
                        columns.put("CenaDet", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
                        return columns;
                }

                @Override
                public Object[] convertRow(UdrColumnMap in_columns, Object[] row) throws UdrException {
                        // Source positions are looked up by name in in_columns. Numeric values go
                        // through toString and TNumbersFactory, so any numeric type the driver
                        // hands back is normalised to Integer or BigDecimal. Kolejnosc is cast
                        // directly and must already arrive as an Integer.
                        Object[] return_value = new Object[7];
                        return_value[0] = TNumbersFactory.createNumber(row[in_columns.get("WzId").getColumnNumber()].toString()).asInteger();
                        return_value[1] = row[in_columns.get("Nazwa").getColumnNumber()].toString();
                        return_value[2] = TNumbersFactory.createNumber(row[in_columns.get("TowId").getColumnNumber()].toString()).asInteger();
                        return_value[3] = TNumbersFactory.createNumber(row[in_columns.get("IloscPlus").getColumnNumber()].toString()).asBigDecimal();
                        return_value[4] = TNumbersFactory.createNumber(row[in_columns.get("IloscMinus").getColumnNumber()].toString()).asBigDecimal();
                        return_value[5] =(Integer) row[in_columns.get("Kolejnosc").getColumnNumber()];
                        return_value[6] = TNumbersFactory.createNumber(row[in_columns.get("CenaDet").getColumnNumber()].toString()).asBigDecimal();

                        return return_value;
                }
        }

        static public UdrClosableIterator wczytajWzorcePrzesuniecZPozycjami(ISqlDbResource in_sql_resource, boolean in_return_sql_resource) throws ESqlDbException {
                
                
                StringBuilder sql = new StringBuilder("");
                // The column list order is what the converter's slot indices mirror; adding or
                // moving a column here means updating both converter methods.
                sql.append("SELECT  Wzorzec.WzId,Wzorzec.Nazwa,pozwz.towid,PozWz.IloscPlus,PozWz.IloscMinus, Pozwz.Kolejnosc, Towar.CenaDet ");
                sql.append("FROM Wzorzec ");
                sql.append("JOIN PozWz ON wzorzec.WzId = PozWz.WzId ");
                sql.append("JOIN Towar ON Towar.towid = PozWz.towid ");
                // The named parameter dTypWzorca is filled below with the constant 1, so only that
                // one template type is ever returned.
                sql.append("WHERE Wzorzec.TypWzorca=:dTypWzorca ");
                
                // The sort order is what lets callers treat consecutive rows with the same WzId as
                // one template with its positions in Kolejnosc order.
                sql.append("ORDER BY Wzorzec.WzId, Pozwz.Kolejnosc ");
                

                try {
                        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                        // Named parameters are matched by name, not position, so the name must
                        // equal the :dTypWzorca marker in the SQL text.
                        params.add(TSqlDbNamedFactory.createParam("dTypWzorca", 1));

                        return TSqlDbNamedFactory.readIteratorWithRowConv(in_sql_resource, sql.toString(), params, new WzorcePrzesuniecZPozycjamiConverter(), in_return_sql_resource);
                } finally {
                        // Being in finally, the release runs both after a successful return and
                        // when readIteratorWithRowConv throws.
                        if (in_return_sql_resource) {
                                in_sql_resource.release();
                        }
                }

        }
}
