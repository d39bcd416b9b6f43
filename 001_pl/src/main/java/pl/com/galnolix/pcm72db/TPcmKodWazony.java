package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmKodWazony {

  /**
    * Public method to read all rows from KodWazony table.
    * 
    * @param resource Generic SQL resource we want to use to run this query
    * @param release Release parameter
    * @return Iterator of all rows of KodWazony
    * @throws ESqlDbException 
    */
   public static UdrClosableIterator readKodWazonyAll(ISqlDbResource resource, boolean release) throws ESqlDbException {
      return TSqlDbFactory.readIteratorWithRowConv(
              resource, "Select * from kodwazony", TSqlDbFactory.createEmptyParamList(),
              new TKodWazonyUdrRowConverter(), release);
  }

  /**
    * Function reads KodWazony which has given prefix
    * @param prefix identificator of KodWazony
    * @param release is used to determine if we want to release the resource
    * @param resource used to execute our SQL query
    * @return Read KodWazony or null if prefix doesnt exists
    * @throws ESqlDbException sql excepption
    * @throws UdrException form field doesnt exists or has wrong type
    */
   public static UdrStruct readKodWazonyByPrefix(Integer prefix, ISqlDbResource resource, boolean release) throws ESqlDbException, UdrException {
       String query = "SELECT * From kodwazony WHERE prefix = :prefix";
       ArrayList par =  TSqlDbNamedFactory.createEmptyParamList();
       par.add(TSqlDbNamedFactory.createParam("prefix", prefix));
       // Only the first matching row is returned. The iterator is not drained before it is closed,
       // so a second row with the same prefix would be ignored.
       UdrClosableIterator rowCur = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, par, new TKodWazonyUdrRowConverter(),release);     

      try {
         if(rowCur.next()){
            return rowCur.getCurrentValue();
         }
         return null;
      } finally {
         rowCur.close();
      }
   }
   
   /**
    * Inner class which is used to convert our rows into struct table.
    */
   private static class TKodWazonyUdrRowConverter implements UdrRowConverter {

      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap srcColumnMap) {
         UdrColumnMap columnMap = UdrFactory.createColumnMap();
         columnMap.put("kwid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
         columnMap.put("prefix", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
         columnMap.put("Nazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
         columnMap.put("CzescStala", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
         columnMap.put("WartoscwKodzie", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
         columnMap.put("DodKontrola", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
         columnMap.put("PrecyzjawKodzie", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
         return columnMap;
      }

      @Override
      public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
         Object[] konvRow = new Object[7];
         // Only the kwid key goes through getKeyIdAsInt; the other six values are copied as read,
         // in the order set by convertColumnMap.
         konvRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("kwid").getColumnNumber()]);
         konvRow[1] = row[columnMap.get("prefix").getColumnNumber()];
         konvRow[2] = row[columnMap.get("Nazwa").getColumnNumber()];
         konvRow[3] = row[columnMap.get("CzescStala").getColumnNumber()];
         konvRow[4] = row[columnMap.get("WartoscwKodzie").getColumnNumber()];
         konvRow[5] = row[columnMap.get("DodKontrola").getColumnNumber()];
         konvRow[6] = row[columnMap.get("PrecyzjawKodzie").getColumnNumber()];
         return konvRow;
      }

   }
}
