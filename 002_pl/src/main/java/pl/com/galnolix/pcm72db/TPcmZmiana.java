/*
 * Reads rows of the Zmiana table as closable iterators through two odczytZmiana overloads. One
 * filters by Akcja, Tabela and a lower bound on Czas taken from a UdrStruct. The other filters by
 * Tabela and a Czas lower bound and sorts by Czas. Both select every column and let a private
 * converter pick the needed ones by name into fixed-position arrays: five slots in the first case,
 * six with Czas in the second. In both converters a null Tabid or Sklepid becomes 0. The resource
 * is released in finally when the flag is true, even though the iterator has already been
 * returned.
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
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPcmZmiana {
    
    /**
     * Used by the UdrStruct overload. Produces Akcja, Tabela, Tekst, Tabid and Sklepid in that
     * slot order; Czas is not carried over even though SELECT * reads it.
     */
    private static class ZmianaUdrRowConverter implements UdrRowConverter {
        public ZmianaUdrRowConverter() {}
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inColumns) {
            // The counter n assigns indices 0 to 4 in put order, which must stay the same as the
            // order convertRow fills its array.
            UdrColumnMap columns = UdrFactory.createColumnMap();
            int n = 0;
            columns.put("Akcja",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Tabela",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Tekst",new TUdrColumnMapItem(n++,UdrStruct.FieldType.STRING));
            columns.put("Tabid",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Sklepid",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            return columns;
        }
        @Override
        public Object[] convertRow(UdrColumnMap inColumns, Object[] row) throws UdrException {
            // Tabid and Sklepid may be null in the table. A null becomes 0, and any other value
            // goes through UdrFactory.getKeyIdAsInt. For example, a row with both null yields 0 in
            // slots 3 and 4.
            Object objectTabid = row[inColumns.get("Tabid").getColumnNumber()];
            int tabid = 0;
            if(objectTabid != null) {
                tabid = UdrFactory.getKeyIdAsInt(objectTabid);                
            }
                
            Object objectSklepid = row[inColumns.get("Sklepid").getColumnNumber()];
            int sklepid = 0;
            if(objectSklepid != null) {
                sklepid = UdrFactory.getKeyIdAsInt(objectSklepid);                
            }                
            
            Object[] returnValue = new Object[5];
            int n = 0;
            // Akcja, Tabela and Tekst are copied unchanged, with no type conversion.
            returnValue[n++] = row[inColumns.get("Akcja").getColumnNumber()];
            returnValue[n++] = row[inColumns.get("Tabela").getColumnNumber()];
            returnValue[n++] = row[inColumns.get("Tekst").getColumnNumber()];
            returnValue[n++] = new Integer(tabid);
            returnValue[n++] = new Integer(sklepid);
            return returnValue;
        }
    }
    
    /**
     * Same mapping as ZmianaUdrRowConverter plus Czas in slot 5. It is used by the Tabela and date
     * overload.
     */
    private static class ZmianaUdrZCzasemRowConverter implements UdrRowConverter {
        public ZmianaUdrZCzasemRowConverter() {}
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inColumns) {
            UdrColumnMap columns = UdrFactory.createColumnMap();
            int n = 0;
            columns.put("Akcja",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Tabela",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Tekst",new TUdrColumnMapItem(n++,UdrStruct.FieldType.STRING));
            columns.put("Tabid",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Sklepid",new TUdrColumnMapItem(n++,UdrStruct.FieldType.INTEGER));
            columns.put("Czas",new TUdrColumnMapItem(n++,UdrStruct.FieldType.DATE));
            return columns;
        }
        @Override
        public Object[] convertRow(UdrColumnMap inColumns, Object[] row) throws UdrException {
            Object objectTabid = row[inColumns.get("Tabid").getColumnNumber()];
            int tabid = 0;
            if(objectTabid != null) {
                tabid = UdrFactory.getKeyIdAsInt(objectTabid);                
            }
                
            Object objectSklepid = row[inColumns.get("Sklepid").getColumnNumber()];
            int sklepid = 0;
            if(objectSklepid != null) {
                sklepid = UdrFactory.getKeyIdAsInt(objectSklepid);                
            }                
            
            Object[] returnValue = new Object[6];
            int n = 0;
            returnValue[n++] = row[inColumns.get("Akcja").getColumnNumber()];
            returnValue[n++] = row[inColumns.get("Tabela").getColumnNumber()];
            returnValue[n++] = row[inColumns.get("Tekst").getColumnNumber()];
            returnValue[n++] = new Integer(tabid);
            returnValue[n++] = new Integer(sklepid);
            // Czas is copied as the driver delivered it, with no conversion.
            returnValue[n++] = row[inColumns.get("Czas").getColumnNumber()];
            return returnValue;
        }
    }
    
    // #########################################################################
    // #########################################################################
    //
    //   odczytZmiana
    //
    // #########################################################################
    // #########################################################################
    static public UdrClosableIterator odczytZmiana(UdrStruct aUdrParams, ISqlDbResource in_sql_resource, boolean in_return_sql_resource) throws ESqlDbException {
    
        // The three filter values come from aUdrParams under the keys akcja, tabela and czas. A
        // UdrException from reading them or from the query is wrapped in an ESqlDbException.
        try {
            
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ");
            sql.append("From Zmiana ");
            // SELECT * is fine for the converter because it locates columns by name through
            // inColumns, not by table order. There is no ORDER BY, so the row order is whatever
            // the database returns. Czas>= makes the date bound inclusive.
            sql.append("WHERE Akcja = :akcja AND Tabela = :tabela AND Czas>= :czas");
        
            final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("akcja", aUdrParams.getFieldIntegerValue("akcja")));
            params.add(TSqlDbNamedFactory.createParam("tabela", aUdrParams.getFieldIntegerValue("tabela")));
            params.add(TSqlDbNamedFactory.createParam("czas", aUdrParams.getFieldDateValue("czas")));
        
            
            // False keeps the read from releasing the resource; release depends only on
            // in_return_sql_resource in the finally block.
            return TSqlDbNamedFactory.readIteratorWithRowConv(in_sql_resource, sql.toString(), params, new ZmianaUdrRowConverter(), false);
            
            
        } catch (UdrException e) {
            throw new ESqlDbException("Bład odczytu informacji z tabeli zmiana",e);
        } finally {
            // Runs after the return value has been produced as well as on any exception.
            if (in_return_sql_resource) {
                in_sql_resource.release();
            }
        }
    }
    
    
    // #########################################################################
    // #########################################################################
    //
    //   odczytZmiana
    //
    // #########################################################################
    // #########################################################################
    static public UdrClosableIterator odczytZmiana(Integer aTabela, IDateTime aData, ISqlDbResource in_sql_resource, boolean in_return_sql_resource) throws ESqlDbException {
    
        try {
            
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ");
            sql.append("From Zmiana ");
            // Rows come back oldest Czas first, and a change exactly at aData is included.
            sql.append("WHERE Tabela = :tabela AND Czas>= :czas order by czas");
        
            final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // aTabela and aData are passed as given, with no check for null.
            params.add(TSqlDbNamedFactory.createParam("tabela", aTabela));
            params.add(TSqlDbNamedFactory.createParam("czas", aData));
        
            // Uses the six-slot converter, so callers also get Czas in slot 5.
            return TSqlDbNamedFactory.readIteratorWithRowConv(in_sql_resource, sql.toString(), params, new ZmianaUdrZCzasemRowConverter(), false);
        } finally {
            if (in_return_sql_resource) {
                in_sql_resource.release();
            }
        }
    }
    

}
