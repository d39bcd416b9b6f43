/*
 * Reads and writes the monitoring log tables (LogTypeDef, LogOperation, LogValChangeNum,
 * LogValChangeTxt) through static helpers. The helpers build SQL text and hand it to the sqldb
 * factories, and results come back as closable UDR iterators. Private builders produce the SELECT
 * strings and the public read methods run them; the joined operation read also resolves an
 * external item id per row with a second query on the same connection. Write methods wrap each
 * struct in a Pos72 record and call store. LastUpdate links both sides: the onlyNotUpdated reads
 * select rows where it IS NULL, and dataExchangeAddLastUpdate stamps a row so those reads skip it
 * later.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa udogodnień bazodanowych dla monitora.
 */
public class TDbLibMonitoring {

   /**
    * Type -1 selects every type; any other value is concatenated as a Type filter. With
    * notUpdated, the LastUpdate test opens the clause with WHERE or joins it with AND, depending
    * on whether a Type filter is already there. For example, (5, true) gives "SELECT * FROM
    * LogTypeDef WHERE Type = 5 AND LastUpdate IS NULL".
    */
   private static String selectTypeDefs(int type, boolean notUpdated) {
      String whereCondition = "";
      String query = "";
      if (type == -1) {
         query = "SELECT * FROM LogTypeDef";
         if (notUpdated) {
            query = query + " WHERE LastUpdate IS NULL";
         }
      } else {
         query = "SELECT * FROM LogTypeDef WHERE Type = " + type;
         if (notUpdated) {
            query = query + " AND LastUpdate IS NULL";
         }
      }
      return query;
   }
   
   /**
    * Without joins the raw LogOperation columns are returned. With joins, Pos, Operator and
    * LogTypeDef are LEFT JOINed, so each row also carries PosExtId, OperatorExtId and ModTableDef
    * (the TypeValue whose TypeId equals ModTableTypeId). Operations with no matching row are kept,
    * with those columns null.
    */
   private static String selectOperations(boolean notUpdated, boolean joinTables) {
      String whereCondition = "";
      String query = "SELECT * FROM LogOperation";
      if (joinTables) {
         // The second readMonitoringEvents reads ModTableTypeId, ModTableDef and ModItemId from
         // this result by name, so these aliases must stay as they are.
         query = "SELECT l.OperationId, l.PosId, p.ExternalId AS PosExtId, l.OperatorId, "
                 + "o.ExternalId AS OperatorExtId, l.AppTypeId, l.ModuleTypeId, l.OperationTypeId, "
                 + "l.OperationTime, l.AdditionalDesc, l.ModItemId, l.ModTableTypeId, l.LastUpdate, t.TypeValue AS ModTableDef "
                 + "FROM LogOperation l LEFT JOIN Pos p ON l.PosId = p.PosId LEFT JOIN Operator o "
                 + "ON l.OperatorId = o.OperatorId LEFT JOIN LogTypeDef t ON l.ModTableTypeId = t.TypeId";
      }
      if (notUpdated) {
         // Alias "l" istnieje tylko w zapytaniu ze złączeniami.
         query = query + (joinTables ? " WHERE l.LastUpdate IS NULL" : " WHERE LastUpdate IS NULL");
      }
      return query;
   }

   /**
    * The table name is concatenated as given; the callers in this class pass LogValChangeNum or
    * LogValChangeTxt.
    */
   private static String selectValChanges(boolean notUpdated, String valChangeTable) {
      String whereCondition = "";
      String query = "SELECT * FROM " + valChangeTable;
      if (notUpdated) {
         query = query + " WHERE LastUpdate IS NULL";
      }
      return query;
   }
   
   /**
    * Builds a lookup in another table. columnValsToBeGet become the selected columns, and each of
    * columnNamesNames becomes a WHERE column bound to colVal0, colVal1 and so on.
    * columnValsToBeFind is only checked here for its count of ':' parts, and the caller binds the
    * values. Example: ("Pos", ["PosId","Shop"], ["ExternalId"], "5:2") gives "SELECT ExternalId
    * FROM Pos WHERE PosId = :colVal0 AND Shop = :colVal1".
    */
   private static String selectExternalIds(String queryTableName, String[] columnNamesNames, String[] columnValsToBeGet, String columnValsToBeFind) {
      StringBuilder columnNames = new StringBuilder("");
      StringBuilder columnVals = new StringBuilder("");
      String columnValsFindTab[] = columnValsToBeFind.split(":");
      // A mismatch, such as two WHERE columns but "5" with one part, returns null instead of
      // throwing.
      if (columnValsFindTab.length != columnNamesNames.length) return null; // marker błędu równowagi
      // Separators go only between items, so a single column gets no comma and a single condition
      // gets no AND.
      for (int i = 0; i < columnValsToBeGet.length; i++) {
         columnNames.append(columnValsToBeGet[i]);
         if (i < columnValsToBeGet.length - 1) columnNames.append(", ");
      }
      for (int i = 0; i < columnNamesNames.length; i++) {
         columnVals.append(columnNamesNames[i]);
         columnVals.append(" = :colVal");
         columnVals.append(i);
         if (i < columnNamesNames.length - 1) columnVals.append(" AND ");
      }
      String query = "SELECT " + columnNames.toString() + " FROM " + queryTableName + " WHERE " + columnVals.toString();
      return query;
   }

   /**
    * Metoda odczytuje dane ze słownika w monitorze.
    *
    * @param connection Zasób połączenia z bazą.
    * @param typeDefinitionType Typ definicji w słowniku. Wartość
    * <code>-1</code> oznacza wszystkie typy. W przeciwnym wypadku oznacza typ.
    * @param onlyNotUpdated Odczyt tylko niepobranych wpisów. W przypadku
    * <code>false</code> odczytywane są wszystkie wpisy.
    * @param finalReleaseConnection Czy zwolnić natychmiast połączenie z puli.
    * @return Obiekt zawierający kolekcję definicji słownika.
    * @throws ESqlDbException
    */
   public static UdrClosableIterator readTypeDefs(ISqlDbResource connection, int typeDefinitionType, boolean onlyNotUpdated, boolean finalReleaseConnection) throws ESqlDbException {
      // The query has no placeholders, so the list stays empty. The row converter fixes the names
      // and types of the returned fields.
      ArrayList params = new ArrayList<>();
      return TSqlDbFactory.readIteratorWithRowConv(connection, selectTypeDefs(typeDefinitionType, onlyNotUpdated), params, new TTypeDefUdrRowConverter(), finalReleaseConnection);
   }

   /**
    * Returns operations that match optional filters, each joined with its value changes. Two
    * queries are built side by side and differ only in the joined change table: query joins
    * LogValChangeTxt and query2 joins LogValChangeNum. A null, empty or negative filter adds
    * neither SQL nor a parameter. Both queries share one parameter list, so the placeholder names
    * must match in both strings.
    */
   public static UdrClosableIterator readMonitoringEvents(IUdrIdFactory idFactory, ISqlDbResource connection, IDateTime startDate, IDateTime endDate, int[] applicationTypes, UdrIdentifier modifiedItemId, int tableName, int[] modulesType, int[] operationsType, UdrIdentifier[] operatorsId, boolean finalReleaseConnection) throws ESqlDbException {
      try {
         // Both strings end in WHERE. The later steps test that suffix to decide whether a
         // condition must be preceded by AND.
         String query = "SELECT l.OperationId, l.PosId, l.OperatorId, l.AppTypeId, l.ModuleTypeId, l.OperationTypeId, "
                 + "l.OperationTime, l.AdditionalDesc, l.ModItemId, l.ModTableTypeId, txt.ValueBefore as ValBeforeTxt, "
                 + "txt.ValueAfter as ValAfterTxt, txt.ValChangeTypeId as ValChangeTypeIdTxt "
                 + "FROM LogOperation l left join LogValChangeTxt txt on l.OperationId = txt.OperationId WHERE";
         String query2 = "SELECT l.OperationId, l.PosId, l.OperatorId, l.AppTypeId, l.ModuleTypeId, l.OperationTypeId, "
                 + "l.OperationTime, l.AdditionalDesc, l.ModItemId, l.ModTableTypeId, num.ValueBefore as ValBeforeNum, "
                 + "num.ValueAfter as ValAfterNum, num.ValChangeTypeId as ValChangeTypeIdNum "
                 + "FROM LogOperation l left join LogValChangeNum num on l.OperationId = num.OperationId WHERE";
         ArrayList whereParams = new ArrayList<>();
         // The date range is always the first condition, so it never needs AND. With both dates
         // both ends are inclusive; with one date the other side is open.
         if (startDate != null && endDate != null) {
            String anyConds = " l.OperationTime >= :startTime AND l.OperationTime <= :stopTime";
            query = query + anyConds;
            query2 = query2 + anyConds;
            whereParams.add(TSqlDbNamedFactory.createParam("startTime", startDate));
            whereParams.add(TSqlDbNamedFactory.createParam("stopTime", endDate));
         } else if (startDate != null && endDate == null) {
            String anyConds = " l.OperationTime >= :startTime";
            query = query + anyConds;
            query2 = query2 + anyConds;
            whereParams.add(TSqlDbNamedFactory.createParam("startTime", startDate));
         } else if (startDate == null && endDate != null) {
            String anyConds = " l.OperationTime <= :stopTime";
            query = query + anyConds;
            query2 = query2 + anyConds;
            whereParams.add(TSqlDbNamedFactory.createParam("stopTime", endDate));
         }
         // Each list filter expands into one placeholder per element. For example,
         // applicationTypes {1, 4} adds " l.AppTypeId IN (:appTypeId0, :appTypeId1)" and binds
         // appTypeId0=1 and appTypeId1=4. The distinct prefixes (appTypeId, moduleTypeId,
         // operationTypeId, operatorId) keep names unique across filters.
         if (applicationTypes != null && applicationTypes.length > 0) {
            if (!query.endsWith("WHERE")) {
               query = query + " AND";
            }
            if (!query2.endsWith("WHERE")) {
               query2 = query2 + " AND";
            }
            // anyConds starts as the whole current query, so assigning it back afterwards replaces
            // the query instead of appending to it.
            String anyConds = query + " l.AppTypeId IN (";
            String anyConds2 = query2 + " l.AppTypeId IN (";
            for (int i = 0; i < applicationTypes.length; i++) {
               anyConds = anyConds + ":appTypeId" + i;
               anyConds2 = anyConds2 + ":appTypeId" + i;
               whereParams.add(TSqlDbNamedFactory.createParam("appTypeId" + i, applicationTypes[i]));
               if (i < applicationTypes.length - 1) {
                  anyConds = anyConds + ", ";
                  anyConds2 = anyConds2 + ", ";
               }
            }
            query = anyConds + ")";
            query2 = anyConds2 + ")";
         }
         if (modifiedItemId != null) {
            if (!query.endsWith("WHERE")) {
               query = query + " AND";
            }
            if (!query2.endsWith("WHERE")) {
               query2 = query2 + " AND";
            }
            query = query + " l.ModItemId = :modifiedItemId";
            query2 = query2 + " l.ModItemId = :modifiedItemId";
            // The identifier is bound as its string form. The column is ModItemId, as in the other
            // queries in this class.
            whereParams.add(TSqlDbNamedFactory.createParam("modifiedItemId", modifiedItemId.toString()));
         }
         // Compared with ModTableTypeId; any negative value turns this filter off.
         if (tableName > -1) {
            if (!query.endsWith("WHERE")) {
               query = query + " AND";
            }
            if (!query2.endsWith("WHERE")) {
               query2 = query2 + " AND";
            }
            query = query + " l.ModTableTypeId = :tableNameTypeId";
            query2 = query2 + " l.ModTableTypeId = :tableNameTypeId";
            whereParams.add(TSqlDbNamedFactory.createParam("tableNameTypeId", tableName));
         }
         // Same expansion as the application types, with moduleTypeId placeholders.
         if (modulesType != null && modulesType.length > 0) {
            if (!query.endsWith("WHERE")) {
               query = query + " AND";
            }
            if (!query2.endsWith("WHERE")) {
               query2 = query2 + " AND";
            }
            String anyConds = query + " l.ModuleTypeId IN (";
            String anyConds2 = query2 + " l.ModuleTypeId IN (";
            for (int i = 0; i < modulesType.length; i++) {
               anyConds = anyConds + ":moduleTypeId" + i;
               anyConds2 = anyConds2 + ":moduleTypeId" + i;
               whereParams.add(TSqlDbNamedFactory.createParam("moduleTypeId" + i, modulesType[i]));
               if (i < modulesType.length - 1) {
                  anyConds = anyConds + ", ";
                  anyConds2 = anyConds2 + ", ";
               }
            }
            query = anyConds + ")";
            query2 = anyConds2 + ")";
         }
         // Same expansion, with operationTypeId placeholders.
         if (operationsType != null && operationsType.length > 0) {
            if (!query.endsWith("WHERE")) {
               query = query + " AND";
            }
            if (!query2.endsWith("WHERE")) {
               query2 = query2 + " AND";
            }
            String anyConds = query + " l.OperationTypeId IN (";
            String anyConds2 = query2 + " l.OperationTypeId IN (";
            for (int i = 0; i < operationsType.length; i++) {
               anyConds = anyConds + ":operationTypeId" + i;
               anyConds2 = anyConds2 + ":operationTypeId" + i;
               whereParams.add(TSqlDbNamedFactory.createParam("operationTypeId" + i, operationsType[i]));
               if (i < operationsType.length - 1) {
                  anyConds = anyConds + ", ";
                  anyConds2 = anyConds2 + ", ";
               }
            }
            query = anyConds + ")";
            query2 = anyConds2 + ")";
         }
         // Operator identifiers are bound by their string form, like modifiedItemId.
         if (operatorsId != null && operatorsId.length > 0) {
            if (!query.endsWith("WHERE")) {
               query = query + " AND";
            }
            if (!query2.endsWith("WHERE")) {
               query2 = query2 + " AND";
            }
            String anyConds = query + " l.OperatorId IN (";
            String anyConds2 = query2 + " l.OperatorId IN (";
            for (int i = 0; i < operatorsId.length; i++) {
               anyConds = anyConds + ":operatorId" + i;
               anyConds2 = anyConds2 + ":operatorId" + i;
               whereParams.add(TSqlDbNamedFactory.createParam("operatorId" + i, operatorsId[i].toString()));
               if (i < operatorsId.length - 1) {
                  anyConds = anyConds + ", ";
                  anyConds2 = anyConds2 + ", ";
               }
            }
            query = anyConds + ")";
            query2 = anyConds2 + ")";
         }
         // Obcięcie niepotrzebnego fragmentu zapytania (przed ORDER BY);
         if (query.endsWith(" WHERE")) {
            query = query.substring(0, query.length() - 6);
         }
         if (query2.endsWith(" WHERE")) {
            query2 = query2.substring(0, query2.length() - 6);
         }
         // Each query is sorted on its own and the combined list is not re-sorted, so all rows of
         // the first query come before those of the second.
         String sorQuery = query + " ORDER BY OperationTime";
         String sorQuery2 = query2 + " ORDER BY OperationTime";
         UdrClosableIterator resultIteratorNumConv = null;
         UdrClosableIterator resultIteratorTextConv = null;
         try {
            // resultIteratorNumConv runs query (the LogValChangeTxt join) and
            // resultIteratorTextConv runs query2 (the LogValChangeNum join). Both pass false so
            // the factory keeps the connection for the second read; the outer finally releases it.
            resultIteratorNumConv = TSqlDbNamedFactory.readIteratorWithRowConv(connection, sorQuery, whereParams, null, false);
            resultIteratorTextConv = TSqlDbNamedFactory.readIteratorWithRowConv(connection, sorQuery2, whereParams, null, false);
            // Wyniki obu zapytań (LogValChangeTxt i LogValChangeNum) trafiają do jednej kolekcji.
            ArrayList resultList = new ArrayList<>();
            // Rows are copied into the list before returning, so both iterators can be closed in
            // finally. Because both are LEFT JOINs, an operation with no change rows appears once
            // from each query, with null change columns.
            while (resultIteratorNumConv.next()) {
               resultList.add(resultIteratorNumConv.getCurrentValue());
            }
            while (resultIteratorTextConv.next()) {
               resultList.add(resultIteratorTextConv.getCurrentValue());
            }
            return UdrFactory.udrStructArrayList2ClosableIterator(resultList);
         } finally {
            if (resultIteratorNumConv != null) {
               resultIteratorNumConv.close();
            }
            if (resultIteratorTextConv != null) {
               resultIteratorTextConv.close();
            }
         }
      } catch (Exception ex) {
         // Any failure, including one during query building, is rethrown as ESqlDbException with
         // the cause attached.
         throw new ESqlDbException("Błąd w metodzie readMonitoringEvents " + ex.getMessage(), ex);
      } finally {
         // Runs whenever the connection is non-null, whatever finalReleaseConnection holds.
         if (connection != null) {
            connection.release();
         }
      }
   }

   /**
    * Without joins, the factory iterator is returned open and the caller must close it. With
    * joins, every row is copied into a list. A row whose ModTableTypeId points to a definition
    * containing "ExtTable=" also gets an ExtModItemId field, resolved by a second query on the
    * same connection.
    */
   public static UdrClosableIterator readMonitoringEvents(ISqlDbResource connection, boolean onlyNotUpdated, boolean joinTables, boolean finalReleaseConnection) throws ESqlDbException {
      try {
         ArrayList params = new ArrayList<>();
         // The release flag is passed only to this read; the lookups below pass false.
         UdrClosableIterator resultIterator = TSqlDbNamedFactory.readIteratorWithRowConv(connection, selectOperations(onlyNotUpdated, joinTables), params, null, finalReleaseConnection);
         if (!joinTables) {
            return resultIterator;
         }
         // Kopia wyników do nowej (lokalnej) kolekcji.
         ArrayList resultList = new ArrayList<>();
         while (resultIterator.next()) {
            UdrStruct udrStruct = resultIterator.getCurrentValue();
            // ExtModItemId is added to this struct, and this struct is what goes into the result
            // list.
            TBasicUdrStruct basicUdrStruct = UdrFactory.asBasicUdrStruct(udrStruct);
            // A null ModTableTypeId skips the lookup just like -1, and the row is returned without
            // ExtModItemId.
            BigDecimal modTableId = udrStruct.getFieldBigDecimalValue("ModTableTypeId");
            // Wartość -1 oznacza brak definicji tabeli. Inna wartość - definicja w tab. LogTypeDef.
            if (modTableId != null && modTableId.intValue() != -1) {
               // Czy istnieje definicja: ExtTable/ColId/ExtIdVal
               String modTableDef = udrStruct.getFieldStringValue("ModTableDef");
               // The definition is a ';'-separated list of name=value segments. Example:
               // "ExtTable=x;Table=Pos;ColId=PosId;ExtIdVal=ExternalId" with ModItemId "5" leads
               // to "SELECT ExternalId FROM Pos WHERE PosId = :colVal0" with colVal0 = "5".
               if (modTableDef.contains("ExtTable=")) {
                  // Rozpakowanie definicji modyfikowanej tabeli: ExtTable, ColId i ExtIdVal
                  String tabParams[] = modTableDef.split(";");
                  String extTableName = null;
                  String[] colId = null;
                  String[] extIdVal = null;
                  String colValueToFind = udrStruct.getFieldStringValue("ModItemId");
                  // The table name comes only from a segment that starts with "Table="; a segment
                  // starting "ExtTable=" does not set it. ColId= and ExtIdVal= are found anywhere
                  // in a segment, and their values are split on commas into column lists.
                  for (String nameValueInsideTab : tabParams) {
                     int indexExtTab = nameValueInsideTab.indexOf("Table=");
                     int indexColId = nameValueInsideTab.indexOf("ColId=");
                     int indexExtIdVal = nameValueInsideTab.indexOf("ExtIdVal=");
                     if (indexExtTab != -1 && nameValueInsideTab.startsWith("Table=")) {
                        // The offsets skip the markers: 6 for "Table=" and "ColId=", 9 for
                        // "ExtIdVal=". A later matching segment overwrites an earlier one.
                        extTableName = nameValueInsideTab.substring(indexExtTab + 6);
                     }
                     if (indexColId != -1) {
                        colId = nameValueInsideTab.substring(indexColId + 6).split(",");
                     }
                     if (indexExtIdVal != -1) {
                        extIdVal = nameValueInsideTab.substring(indexExtIdVal + 9).split(",");
                     }
                  }
                  // ModItemId may hold several key parts joined by ':', one for each ColId column
                  // and in the same order.
                  String queryToBeSend = selectExternalIds(extTableName, colId, extIdVal, colValueToFind);
                  ArrayList extParams = new ArrayList<>();
                  // Each part is bound as a string under colVal0, colVal1 and so on, the same
                  // names that selectExternalIds puts in the WHERE clause.
                  String[] valsToFind = colValueToFind.split(":");
                  for (int i = 0; i < valsToFind.length; i++) {
                     extParams.add(TSqlDbNamedFactory.createParam("colVal" + i, valsToFind[i]));
                  }
                  UdrStruct remoteValsIdStruct = null;
                  try {
                     // Uses release flag false because the loop keeps using the connection. Only
                     // ESqlDbException is caught here; other failures reach the outer catch and
                     // end the whole read.
                     remoteValsIdStruct = TSqlDbNamedFactory.readStructWithRowConv(connection, queryToBeSend, extParams, null, "Błąd odczytu zdalnego identyfikatora rekordu", false);
                  } catch (ESqlDbException _ex) {
                     // Brak zdalnego identyfikatora - zostaje wartość -1.
                  }
                  // The result is "-1" when nothing was found; otherwise resolved values are joined.
                  // For example, values "7" and "9" give "7:9", while any missing value resets
                  // the whole identifier to "-1".
                  StringBuilder attributeVal = new StringBuilder(remoteValsIdStruct != null ? "" : "-1");
                  if (remoteValsIdStruct != null) {
                     // The ExtIdVal columns are read back from the lookup row and joined in the
                     // order they were listed.
                     for (int i = 0; i < extIdVal.length; i++) {
                        String extValue = remoteValsIdStruct.getFieldStringValue(extIdVal[i]);
                        if(extValue == null) {
                           // Jedna pusta wartość unieważnia cały identyfikator.
                           attributeVal = new StringBuilder("-1");
                           break;
                        } else {
                           attributeVal.append(extValue);
                           if (i < extIdVal.length - 1) {
                              attributeVal.append(":");
                           }
                        }                        
                     }
                  }
                  // Only rows that went through the lookup get this field.
                  basicUdrStruct.addStringValue("ExtModItemId", attributeVal.toString());
               }
            }
            resultList.add(basicUdrStruct);
         }         
         // The source iterator is closed after every row has been copied; the caller gets an
         // iterator over the in-memory list.
         resultIterator.close();
         resultIterator = UdrFactory.udrStructArrayList2ClosableIterator(resultList);
         return resultIterator;
      } catch (Exception ex) {
         throw new ESqlDbException("Błąd w metodzie readMonitoringEvents " + ex.getMessage(), ex);
      }
   }

   /**
    * Zapis danych słownika do monitora.
    *
    * @param connection Zasób połączenia z bazą.
    * @param values Wartości do zapisu do bazy monitora.
    * @throws ESqlDbException
    */
   public static void writeTypeDefs(ISqlDbResource connection, UdrStruct[] values, boolean onlyNotUpdated) throws ESqlDbException {
      // Holds the TypeId being stored so the error message can name it; it stays -1 if the failure
      // comes before the first TypeId is read.
      int id = -1;
      try {
         int size = values.length;
         // Returning here still runs the finally below, so the connection is released even for an
         // empty array.
         if (size == 0) {
            return;
         }
         for (int i = 0; i < values.length; i++) {
            id = values[i].getFieldIntegerValue("TypeId");
            // Each struct is stored separately with release flag false; the connection is released
            // once, in finally, whatever the outcome.
            new Pos72LogTypeDef(values[i]).store(true, connection, false);
         }

      } catch (Exception ex) {
         throw new ESqlDbException("Błąd w metodzie writeTypeDefs [TypeId = " + id + "]: " + ex.getMessage(), ex);
      } finally {
         if (connection != null) {
            connection.release();
         }
      }
   }

   /**
    * Zapis wpisu zdarzenia.
    *
    * @param connection Zasób połączenia z bazą.
    * @param values Wartości do zapisu do bazy monitora.
    * @param opeartorIdExternal Fabryka identyfikatorów.
    * @return Identyfikator zapisanej operacji.
    * @throws ESqlDbException
    */
   public static int writeEvent(ISqlDbResource connection, UdrStruct values, IUdrIdFactory opeartorIdExternal, String mockConstraint, boolean finalReleaseConnection) throws ESqlDbException {
      // Nowa struktura, by nie modyfikować struktury wejściowej.
      try {
         TBasicUdrStruct udrStoreForLogEvent = new TBasicUdrStruct();
         // PosId and OperatorId arrive as identifiers and are stored as the integers the given
         // factory derives from them. The other fields are copied by name and type.
         udrStoreForLogEvent.addIntegerValue("PosId", opeartorIdExternal.getIntFromId(values.getFieldIdentifierValue("PosId")));
         udrStoreForLogEvent.addIntegerValue("OperatorId", opeartorIdExternal.getIntFromId(values.getFieldIdentifierValue("OperatorId")));
         udrStoreForLogEvent.addIntegerValue("AppTypeId", values.getFieldIntegerValue("AppTypeId"));
         udrStoreForLogEvent.addIntegerValue("ModuleTypeId", values.getFieldIntegerValue("ModuleTypeId"));
         udrStoreForLogEvent.addIntegerValue("OperationTypeId", values.getFieldIntegerValue("OperationTypeId"));
         udrStoreForLogEvent.addDateValue("OperationTime", values.getFieldDateValue("OperationTime"));
         udrStoreForLogEvent.addStringValue("AdditionalDesc", values.getFieldStringValue("AdditionalDesc"));
         udrStoreForLogEvent.addDateValue("LastUpdate", values.getFieldDateValue("LastUpdate"));
         // ModItemId and ModTableTypeId are copied only if both are present. Otherwise both become
         // -1, which the joined read treats as having no table definition.
         if (values.hasField("ModItemId") && values.hasField("ModTableTypeId")) {
            udrStoreForLogEvent.addStringValue("ModItemId", values.getFieldStringValue("ModItemId"));
            udrStoreForLogEvent.addIntegerValue("ModTableTypeId", values.getFieldIntegerValue("ModTableTypeId"));
         } else {
            udrStoreForLogEvent.addStringValue("ModItemId", "-1");
            udrStoreForLogEvent.addIntegerValue("ModTableTypeId", -1);
         }
         Pos72LogOperation store = new Pos72LogOperation(udrStoreForLogEvent);
         store.store(true, connection, false);
         // Returns the id assigned by store(). The connection is released in finally only when
         // finalReleaseConnection is true.
         return store.getOperationId();      
      } catch (Exception ex) {
         throw new ESqlDbException("Błąd w metodzie writeEvent " + ex.getMessage(), ex);
      } finally {
         if (connection != null && finalReleaseConnection) {
            connection.release();
         }
      }
   }

   /**
    * Zapis danych o zmianie wartości do monitora.
    *
    * @param connection Zasób połączenia z bazą.
    * @param values Wartości do zapisu do bazy monitora.
    * @throws ESqlDbException
    */
   public static void writeChange(ISqlDbResource connection, UdrStruct values, boolean textValue, boolean finalReleaseConnection) throws ESqlDbException {
      try {
         // true writes to the text change table through Pos72LogValChangeTxt, and false writes to
         // the numeric one through Pos72LogValChangeNum.
         if (textValue) {
            new Pos72LogValChangeTxt(values).store(true, connection, false);
         } else {
            new Pos72LogValChangeNum(values).store(true, connection, false);
         }
      } catch (Exception ex) {
         throw new ESqlDbException("Błąd w metodzie writeChange " + ex.getMessage(), ex);
      } finally {
         // As in writeEvent, the connection is released here only when requested.
         if (finalReleaseConnection) {
            connection.release();
         }
      }
   }

   /**
    * Metoda ustawia pole z datą ostatniej wymiany danych.
    *
    * @param table String, nazwa tabeli w bazie monitora.
    * @param values Struktura zawierająca klucz główny rekordu.
    * @param connection ISqlDbResource.
    * @throws ESqlDbException
    */
   public static void dataExchangeAddLastUpdate(String table, UdrStruct values, ISqlDbResource connection, boolean finalReleaseConnection) throws ESqlDbException {
      try {
         ArrayList params = new ArrayList<>();
         String keyValue = "";
         // Picks the key column from the table name: TypeId for LogTypeDef, OperationId for
         // LogOperation, ValChangeId for both change tables. Example: "LogOperation" with
         // OperationId 42 runs "UPDATE LogOperation SET LastUpdate = ? WHERE OperationId = ?" with
         // the current time and 42.
         if (table.equals("LogTypeDef")) {
            keyValue = "TypeId";
         } else if (table.equals("LogOperation")) {
            keyValue = "OperationId";
         } else if (table.equals("LogValChangeNum") || table.equals("LogValChangeTxt")) {
            keyValue = "ValChangeId";
         }
         // Positional parameters: 1 is the current date-time from TDateTimeFactory, 2 is the key
         // value read from values as a BigDecimal.
         params.add(TSqlDbFactory.createParam(1, TDateTimeFactory.createDateTime()));
         params.add(TSqlDbFactory.createParam(2, values.getFieldBigDecimalValue(keyValue)));
         String query = "UPDATE " + table + " SET LastUpdate = ? WHERE " + keyValue + " = ?";
         // After this write the row no longer passes the LastUpdate IS NULL filter used by the
         // onlyNotUpdated reads. Only ESqlDbException and UdrException are rewrapped below; other
         // exceptions pass through as they are.
         TSqlDbFactory.write(connection, query, params, "", false);
      } catch (ESqlDbException ex) {
         throw new ESqlDbException("Błąd w funkcji TDbLibMonitoring.dataExchangeAddLastUpdate : " + ex.getMessage(), ex);
      } catch (UdrException ex) {
         throw new ESqlDbException("Błąd w funkcji TDbLibMonitoring.dataExchangeAddLastUpdate : " + ex.getMessage(), ex);
      } finally {
         if (finalReleaseConnection) {
            connection.release();
         }
      }
   }

   /**
    * Returns two open iterators: index 0 over LogValChangeNum and index 1 over LogValChangeTxt,
    * and the caller must read and close both. The two reads share the empty parameter list because
    * neither query has placeholders.
    */
   public static UdrClosableIterator[] readValChanges(ISqlDbResource connection, boolean onlyNotUpdated, boolean finalReleaseConnection) throws ESqlDbException {
      try {
         ArrayList params = new ArrayList<>();
         String selectOne = selectValChanges(onlyNotUpdated, "LogValChangeNum");
         String selectTwo = selectValChanges(onlyNotUpdated, "LogValChangeTxt");
         UdrClosableIterator resultIterator0 = TSqlDbNamedFactory.readIteratorWithRowConv(connection, selectOne, params, null, finalReleaseConnection);
         UdrClosableIterator resultIterator1 = TSqlDbNamedFactory.readIteratorWithRowConv(connection, selectTwo, params, null, finalReleaseConnection);
         UdrClosableIterator[] resultIterator4BothSets = new UdrClosableIterator[2];
         resultIterator4BothSets[0] = resultIterator0;
         resultIterator4BothSets[1] = resultIterator1;
         return resultIterator4BothSets;
      } catch (Exception ex) {
         throw new ESqlDbException("Błąd w metodzie readValChanges " + ex.getMessage(), ex);
      }
   }

   /**
    * Maps LogTypeDef rows by position. The column map ignores the incoming columns and pins TypeId
    * through LastUpdate to indexes 0 to 4, so it depends on SELECT * returning the table's columns
    * in that order.
    */
   private static class TTypeDefUdrRowConverter implements UdrRowConverter {

      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
         UdrColumnMap rowMap = UdrFactory.createColumnMap();
         rowMap.put("TypeId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
         rowMap.put("TypeCategory", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
         rowMap.put("Type", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
         rowMap.put("TypeValue", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
         rowMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
         return rowMap;
      }

      /**
       * TypeId and Type go through their string form to Integer, whatever numeric class the row
       * holds; for example, a BigDecimal 12 becomes "12" and then 12. The other three values pass
       * through unchanged.
       */
      @Override
      public Object[] convertRow(UdrColumnMap map, Object[] rowValues) {
         Object[] rowObjects = new Object[5];
         // W monitorze: TypeId typu <INTEGER>.
         rowObjects[0] = TNumbersFactory.createNumber(rowValues[map.get("TypeId").getColumnNumber()].toString()).asInteger();
         rowObjects[1] = rowValues[map.get("TypeCategory").getColumnNumber()];
         // W monitorze: Type typu <INTEGER>.
         rowObjects[2] = TNumbersFactory.createNumber(rowValues[map.get("Type").getColumnNumber()].toString()).asInteger();
         rowObjects[3] = rowValues[map.get("TypeValue").getColumnNumber()];
         rowObjects[4] = rowValues[map.get("LastUpdate").getColumnNumber()];
         return rowObjects;
      }
   }

}
