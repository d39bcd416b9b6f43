/*
 * Reads and writes the SklepFlagi table, whose rows are keyed by the pair SklepId and TowId.
 * readSklepFlagi streams every row through the nested TSklepFlagiUdrRowConverter, which lays each
 * row out as 13 fields in a fixed order and turns missing price values into zero. The three by-key
 * readers return a single struct, or null, without that converter. writeSklepFlagi decides from
 * the struct's Aktywny field whether to store the row or delete it. When storing, it first counts
 * the rows for the key and then picks INSERT or UPDATE with one shared parameter list.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zarządza danymi dotyczącymi flag produktu w sklepie, czyli tabelą SklepFlagi.
 *
 */
public class TPcmSklepFlagi {

   /**
    * Odczytuje listę flag produktów w sklepach z bazy danych.
    *
    * @param iDbResource
    * @param iCache
    * @return
    * @throws ESqlDbException
    */
   public static UdrClosableIterator readSklepFlagi(ISqlDbResource iDbResource, boolean iCache) throws ESqlDbException {
      // Every row goes through TSklepFlagiUdrRowConverter, so the iterator yields the 13-field
      // layout built in convertColumnMap, not the raw SELECT column order.
      return TSqlDbFactory.readIteratorWithRowConv(
            iDbResource,
            "SELECT SF.* FROM SklepFlagi SF",
            TSqlDbFactory.createEmptyParamList(),
            new TSklepFlagiUdrRowConverter(),
            iCache
      );
   }

   /**
    * Zapisuje strukturę <i>iSklepFlagi</i> do źródła danych <i>iDbResource</i>.
    *
    * @param iSklepFlagi
    * @param iDbResource
    * @param iCache
    * @return SklepId
    * @throws UdrException
    * @throws ESqlDbException
    */
   public static int writeSklepFlagi(UdrStruct iSklepFlagi, ISqlDbResource iDbResource, boolean iCache) throws UdrException, ESqlDbException {

      // Both keys are read as Integer, but the method returns int, so SklepId is unboxed on
      // return; a struct without a SklepId value would throw NullPointerException on the store
      // path.
      Integer SklepId = iSklepFlagi.getFieldIntegerValue("SklepId");
      Integer TowId = iSklepFlagi.getFieldIntegerValue("TowId");

      // Aktywny true stores the row (insert or update); false deletes the row for this SklepId and
      // TowId.
      if (iSklepFlagi.getFieldBooleanValue("Aktywny")) {
         // This one list feeds both the INSERT and the UPDATE below, so it must carry every named
         // parameter either statement uses, all 13.
         ArrayList Paramslist = TSqlDbNamedFactory.createEmptyParamList();
         Paramslist.add(TSqlDbNamedFactory.createParam("SklepId", SklepId));
         Paramslist.add(TSqlDbNamedFactory.createParam("TowId", TowId));

         // A Blok flag that is absent from the struct or null is written as 0, never as SQL NULL.
         // For example, a struct without BlokZmian stores BlokZmian=0.
         if (iSklepFlagi.hasField("BlokDostawcow") && iSklepFlagi.getFieldIntegerValue("BlokDostawcow") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokDostawcow", iSklepFlagi.getFieldIntegerValue("BlokDostawcow")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokDostawcow", 0));
         }
         if (iSklepFlagi.hasField("BlokCenyZak") && iSklepFlagi.getFieldIntegerValue("BlokCenyZak") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokCenyZak", iSklepFlagi.getFieldIntegerValue("BlokCenyZak")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokCenyZak", 0));
         }
         if (iSklepFlagi.hasField("BlokCenSp") && iSklepFlagi.getFieldIntegerValue("BlokCenSp") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokCenSp", iSklepFlagi.getFieldIntegerValue("BlokCenSp")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokCenSp", 0));
         }
         if (iSklepFlagi.hasField("BlokZmian") && iSklepFlagi.getFieldIntegerValue("BlokZmian") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokZmian", iSklepFlagi.getFieldIntegerValue("BlokZmian")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createParam("BlokZmian", 0));
         }
         // Prices are handled differently from the flags: an absent or null price is bound as a
         // typed NUMBER NULL. readSklepFlagi later reads such a NULL back as BigDecimal.ZERO
         // through the converter.
         if (iSklepFlagi.hasField("NarzCenaZak") && iSklepFlagi.getFieldBigDecimalValue("NarzCenaZak") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaZak", iSklepFlagi.getFieldBigDecimalValue("NarzCenaZak")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createNullParam("NarzCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
         }
         if (iSklepFlagi.hasField("NarzCenaDet") && iSklepFlagi.getFieldBigDecimalValue("NarzCenaDet") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaDet", iSklepFlagi.getFieldBigDecimalValue("NarzCenaDet")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createNullParam("NarzCenaDet", ISqlDbStatementBaseParam.ParamType.NUMBER));
         }
         if (iSklepFlagi.hasField("NarzCenaHurt") && iSklepFlagi.getFieldBigDecimalValue("NarzCenaHurt") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaHurt", iSklepFlagi.getFieldBigDecimalValue("NarzCenaHurt")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createNullParam("NarzCenaHurt", ISqlDbStatementBaseParam.ParamType.NUMBER));
         }
         if (iSklepFlagi.hasField("NarzCenaNoc") && iSklepFlagi.getFieldBigDecimalValue("NarzCenaNoc") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaNoc", iSklepFlagi.getFieldBigDecimalValue("NarzCenaNoc")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createNullParam("NarzCenaNoc", ISqlDbStatementBaseParam.ParamType.NUMBER));
         }
         if (iSklepFlagi.hasField("NarzCenaDod") && iSklepFlagi.getFieldBigDecimalValue("NarzCenaDod") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaDod", iSklepFlagi.getFieldBigDecimalValue("NarzCenaDod")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createNullParam("NarzCenaDod", ISqlDbStatementBaseParam.ParamType.NUMBER));
         }
         // NarzCenaOtwarta is read from the struct as Integer and defaults to 0, the same as the
         // Blok flags.
         if (iSklepFlagi.hasField("NarzCenaOtwarta") && iSklepFlagi.getFieldIntegerValue("NarzCenaOtwarta") != null) {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaOtwarta", iSklepFlagi.getFieldIntegerValue("NarzCenaOtwarta")));
         } else {
            Paramslist.add(TSqlDbNamedFactory.createParam("NarzCenaOtwarta", 0));
         }
         // Zmiana has no hasField or null check, unlike the other columns, so its value is bound
         // exactly as the struct returns it.
         Paramslist.add(TSqlDbNamedFactory.createParam("Zmiana", iSklepFlagi.getFieldDateValue("Zmiana")));

         // pobieramy Structure z bazy
         String SqlText = "SELECT Count(*) AS Count FROM SklepFlagi WHERE SklepId=:SklepId AND TowId=:TowId";
         // This is a separate two-parameter list, used only for the existence count. It is kept
         // apart from Paramslist, which holds all 13 values.
         ArrayList paramslist = TSqlDbNamedFactory.createEmptyParamList();
         paramslist.add(TSqlDbNamedFactory.createParam("SklepId", SklepId));
         paramslist.add(TSqlDbNamedFactory.createParam("TowId", TowId));
         // The cache flag is hard-coded to false here, whatever iCache is, so the INSERT-or-UPDATE
         // choice is made on a fresh count rather than a cached one.
         UdrStruct status = TSqlDbNamedFactory.readStructWithRowConv(iDbResource, SqlText, paramslist, null, "", false);
         // A count of 0 takes the INSERT path. Any count of 1 or more takes the UPDATE, which
         // rewrites every row matching the key pair.
         if (status.getFieldIntegerValue("Count") == 0) {
            // On the insert path the write result is dropped and SklepId is returned, the same as
            // on the update path below.
            TSqlDbNamedFactory.write(iDbResource,
                    "INSERT INTO SklepFlagi(SklepId,TowId,BlokDostawcow,BlokCenyZak,BlokCenSp,BlokZmian,NarzCenaZak,NarzCenaDet,NarzCenaHurt,NarzCenaNoc,NarzCenaDod,NarzCenaOtwarta,Zmiana) VALUES(:SklepId,:TowId,:BlokDostawcow,:BlokCenyZak,:BlokCenSp,:BlokZmian,:NarzCenaZak,:NarzCenaDet,:NarzCenaHurt,:NarzCenaNoc,:NarzCenaDod,:NarzCenaOtwarta,:Zmiana)",
                    Paramslist, "", iCache);
            return SklepId;
         }
         // The UPDATE reuses Paramslist. SklepId and TowId appear only in its WHERE clause, so the
         // key columns themselves are never changed.
         TSqlDbNamedFactory.write(iDbResource,
                 "UPDATE SklepFlagi SET BlokDostawcow=:BlokDostawcow,BlokCenyZak=:BlokCenyZak,BlokCenSp=:BlokCenSp,BlokZmian=:BlokZmian,NarzCenaZak=:NarzCenaZak,"
                 +"NarzCenaDet=:NarzCenaDet,NarzCenaHurt=:NarzCenaHurt,NarzCenaNoc=:NarzCenaNoc,NarzCenaDod=:NarzCenaDod,NarzCenaOtwarta=:NarzCenaOtwarta,Zmiana=:Zmiana WHERE SklepId=:SklepId AND TowId=:TowId",
                 Paramslist, "", iCache);

         // This returns the SklepId read from the struct, not anything reported by the database.
         return SklepId;
      } else {
         ArrayList Paramslist = TSqlDbNamedFactory.createEmptyParamList();
         Paramslist.add(TSqlDbNamedFactory.createParam("SklepId", SklepId));
         Paramslist.add(TSqlDbNamedFactory.createParam("TowId", TowId));
         // On delete, the method returns whatever TSqlDbNamedFactory.write returns, not SklepId,
         // so callers get a different kind of value depending on Aktywny. No existence check is
         // made first.
         return TSqlDbNamedFactory.write(iDbResource, "DELETE FROM SklepFlagi WHERE SklepId=:SklepId AND TowId=:TowId", Paramslist, "", iCache);
      }
   }

   /**
    * Zwraca informacje o flagach jednego produktu dla wskazanego sklepu.
    *
    * @param iSklepId
    * @param iTowId
    * @param iDbResource
    * @param iCache
    * @return
    * @throws ESqlDbException
    */
   public static UdrStruct readSklepFlagiById(int iSklepId, int iTowId, ISqlDbResource iDbResource, boolean iCache) throws ESqlDbException {
      // The SQL uses the lower-case name :sklepId, and the parameter below is created under the
      // same lower-case name, so the two must stay in step.
      final String cSqlText = "SELECT * FROM SklepFlagi WHERE SklepId = :sklepId AND TowId=:TowId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("sklepId", iSklepId));
       params.add(TSqlDbNamedFactory.createParam("TowId", iTowId));
      // Passing a null converter returns the columns as SELECT * yields them, without the zero
      // defaults for prices that readSklepFlagi applies. The result is null when no row matches.
      return TSqlDbNamedFactory.readStructOrNullWithRowConv(iDbResource, cSqlText, params, null, iCache);
   }
   
     /**
    * Zwraca informacje o flagach produktu dla wskazanego sklepu.
    *
    * @param iSklepId
    * @param iDbResource
    * @param iCache
    * @return
    * @throws ESqlDbException
    */
   public static UdrStruct readSklepFlagiBySklepId(int iSklepId,  ISqlDbResource iDbResource, boolean iCache) throws ESqlDbException {
      // Only SklepId is filtered, and a shop can hold rows for many TowId values, yet a single
      // struct comes back from readStructOrNullWithRowConv.
      final String cSqlText = "SELECT * FROM SklepFlagi WHERE SklepId = :sklepId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("sklepId", iSklepId));
      return TSqlDbNamedFactory.readStructOrNullWithRowConv(iDbResource, cSqlText, params, null, iCache);
   }
   
   /**
    * Zwraca informacje o flagach w sklepie dla wskazanego produktu.
    *
    * @param iTowId
    * @param iDbResource
    * @param iCache
    * @return
    * @throws ESqlDbException
    */
   public static UdrStruct readSklepFlagiByTowId(int iTowId,  ISqlDbResource iDbResource, boolean iCache) throws ESqlDbException {
      // Likewise, only TowId is filtered, so rows from several shops can match while a single
      // struct is returned.
      final String cSqlText = "SELECT * FROM SklepFlagi WHERE TowId = :TowId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
       params.add(TSqlDbNamedFactory.createParam("TowId", iTowId));
         
      return TSqlDbNamedFactory.readStructOrNullWithRowConv(iDbResource, cSqlText, params, null, iCache);
   }   

   /**
    * Konwerter tabeli flag produktów w sklepach.
    *
    */
   public static class TSklepFlagiUdrRowConverter implements UdrRowConverter {

      public TSklepFlagiUdrRowConverter() {
      }

      /**
       * The incoming map is ignored. The result always lists the same 13 columns at positions 0 to
       * 12, and these must match the order in which convertRow fills its array.
       */
      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap iColumnMap) {
         UdrColumnMap ColumnMap = UdrFactory.createColumnMap();
         //
         int columnNumber = 0;
         // Each post-increment fixes a position in order of the put calls: SklepId is 0, TowId is
         // 1, the four Blok flags are 2 to 5, the six prices are 6 to 11, and Zmiana is 12.
         // Reordering these lines means reordering convertRow to match.
         ColumnMap.put("SklepId", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.IDENTIFIER));
         ColumnMap.put("TowId", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.IDENTIFIER));
         ColumnMap.put("BlokDostawcow", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.INTEGER));
         ColumnMap.put("BlokCenyZak", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.INTEGER));
         ColumnMap.put("BlokCenSp", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.INTEGER));
         ColumnMap.put("BlokZmian", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.INTEGER));
         ColumnMap.put("NarzCenaZak", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.BIGDECIMAL));
         ColumnMap.put("NarzCenaDet", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.BIGDECIMAL));
         ColumnMap.put("NarzCenaHurt", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.BIGDECIMAL));
         ColumnMap.put("NarzCenaNoc", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.BIGDECIMAL));
         ColumnMap.put("NarzCenaDod", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.BIGDECIMAL));
         ColumnMap.put("NarzCenaOtwarta", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.BIGDECIMAL));
         ColumnMap.put("Zmiana", new TUdrColumnMapItem(columnNumber++, UdrStruct.FieldType.DATE));
         //
         return ColumnMap;
      }

      /**
       * Here iColumnMap describes the raw result row and is looked up by name, while the returned
       * array follows the fixed layout from convertColumnMap. Only the price columns are guarded
       * with containsKey; the key, Blok and Zmiana columns are looked up unguarded.
       */
      @Override
      public Object[] convertRow(UdrColumnMap iColumnMap, Object[] iRow) throws UdrException {

         // The size 13 must equal the number of entries put in convertColumnMap. Adding a column
         // means changing both the array size and the map.
         Object[] Row = new Object[13];
         //
         int fieldNumber = 0;
         // The key columns pass through UdrFactory.getKeyIdAsInt, matching the IDENTIFIER type
         // declared for positions 0 and 1. The Blok flags below are copied unconverted.
         Row[fieldNumber++] = UdrFactory.getKeyIdAsInt(iRow[iColumnMap.get("SklepId").getColumnNumber()]);
         Row[fieldNumber++] = UdrFactory.getKeyIdAsInt(iRow[iColumnMap.get("TowId").getColumnNumber()]);
         Row[fieldNumber++] = iRow[iColumnMap.get("BlokDostawcow").getColumnNumber()];
         Row[fieldNumber++] = iRow[iColumnMap.get("BlokCenyZak").getColumnNumber()];
         Row[fieldNumber++] = iRow[iColumnMap.get("BlokCenSp").getColumnNumber()];
         Row[fieldNumber++] = iRow[iColumnMap.get("BlokZmian").getColumnNumber()];
         // A price column that is missing from the source or holds NULL becomes BigDecimal.ZERO.
         // For example, a stored NULL NarzCenaDet ends up as 0 at index 7. A non-null value must
         // already be a BigDecimal, or the cast throws ClassCastException.
         if (iColumnMap.containsKey("NarzCenaZak") && iRow[iColumnMap.get("NarzCenaZak").getColumnNumber()] != null) {
            Row[fieldNumber++] = (BigDecimal) iRow[iColumnMap.get("NarzCenaZak").getColumnNumber()];
         } else {
            Row[fieldNumber++] = BigDecimal.ZERO;
         }
         if (iColumnMap.containsKey("NarzCenaDet") && iRow[iColumnMap.get("NarzCenaDet").getColumnNumber()] != null) {
            Row[fieldNumber++] = (BigDecimal) iRow[iColumnMap.get("NarzCenaDet").getColumnNumber()];
         } else {
            Row[fieldNumber++] = BigDecimal.ZERO;
         }
         if (iColumnMap.containsKey("NarzCenaHurt") && iRow[iColumnMap.get("NarzCenaHurt").getColumnNumber()] != null) {
            Row[fieldNumber++] = (BigDecimal) iRow[iColumnMap.get("NarzCenaHurt").getColumnNumber()];
         } else {
            Row[fieldNumber++] = BigDecimal.ZERO;
         }
         if (iColumnMap.containsKey("NarzCenaNoc") && iRow[iColumnMap.get("NarzCenaNoc").getColumnNumber()] != null) {
            Row[fieldNumber++] = (BigDecimal) iRow[iColumnMap.get("NarzCenaNoc").getColumnNumber()];
         } else {
            Row[fieldNumber++] = BigDecimal.ZERO;
         }
         if (iColumnMap.containsKey("NarzCenaDod") && iRow[iColumnMap.get("NarzCenaDod").getColumnNumber()] != null) {
            Row[fieldNumber++] = (BigDecimal) iRow[iColumnMap.get("NarzCenaDod").getColumnNumber()];
         } else {
            Row[fieldNumber++] = BigDecimal.ZERO;
         }
         // NarzCenaOtwarta goes through the same BigDecimal cast and zero default as the five
         // prices, matching its BIGDECIMAL type in the map.
         if (iColumnMap.containsKey("NarzCenaOtwarta") && iRow[iColumnMap.get("NarzCenaOtwarta").getColumnNumber()] != null) {
            Row[fieldNumber++] = (BigDecimal) iRow[iColumnMap.get("NarzCenaOtwarta").getColumnNumber()];
         } else {
            Row[fieldNumber++] = BigDecimal.ZERO;
         }
         // Zmiana is copied to index 12 without conversion, as the last of the 13 fields.
         Row[fieldNumber++] = iRow[iColumnMap.get("Zmiana").getColumnNumber()];
         //
         return Row;

      }

   }

}
