/*
 * Reads and writes point-of-sale station rows in the Pos table and converts them to and from
 * UdrStruct records. Static helpers build the SQL text and the positional parameter lists. The
 * read and write methods pass these to TSqlDbFactory together with a row converter that maps each
 * Pos row onto an eleven-field record keyed by PrinterId. posPrinterWrite wraps its statements in
 * one transaction on the given resource and picks insert or update from the record's id and the
 * write mode. Most methods release the resource in a finally block when their close flag is set,
 * and some always release it.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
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

/**
 *
 * @note 
 *   - w posPrinterRead - pobierana struktura PrinterID posiada wartosc PosID a nie PrinterID
 */
public class TDbLibPosPrinter {

   // SQL do obslugi kas
   private static final String mainSelect = "Select PosId,PosGroupId,Number,Name,IsActive,Creation,LastUpdate From Pos" ;
   /**
    * Appended after any WHERE clause, so list queries return rows in ascending LastUpdate order.
    */
   private static final String mainOrder = " Order by LastUpdate" ;

   /**
    * A SqlDbNoneTransactionException is rethrown as EDbNoneTransactionException, which
    * posPrinterWrite catches separately from other failures; an out-of-resources failure is only
    * printed and the method returns normally.
    */
   private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {
      try {
         resource.startTransaction();
      } catch (SqlDbNoneTransactionException e) {
         throw new EDbNoneTransactionException(e.getMessage(), e);
      }
      catch (SqlDbOutOfResourcesException e) {
         e.printStackTrace();
      }
   }

   /**
    * Both commit failures are turned into EDbControllerException, so callers of posPrinterWrite
    * see a single exception type for a failed commit.
    */
   private static void locCommitTransaction(ISqlDbResource resource) throws EDbControllerException {
      try {
         resource.commitTransaction();
      } catch (SQLException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } catch (SqlDbOutOfResourcesException e) {
         throw new EDbControllerException(e.getMessage(), e);
      }
   }

   /**
    * Rollback failures are printed and not propagated, so inside a catch block the exception
    * already being handled is still the one that gets thrown.
    */
   private static void locRollbackTransaction(ISqlDbResource resource) {
      try {
         resource.rollbackTransaction();
      } catch (SQLException e) {
         e.printStackTrace();
      } catch (SqlDbOutOfResourcesException e) {
         e.printStackTrace();
      }
   }

   private static IUdrIdFactory getIdFactory() {
      // IdFactory pobieramy kazdy raz, daje to mozliwosc zmiany Factory "w locie"
      return JCentralDbControllerFactory.getUdrIdFactory() ;
   }

   /**
    * Example: with onlyActive true the result is mainSelect + " Where IsActive=1 Order by
    * LastUpdate"; with false there is no WHERE clause.
    */
   private static String getSelectPosPrinters(boolean onlyActive) {
      String result = mainSelect ;
      if (onlyActive) result += " Where IsActive=1" ;
      result += mainOrder ;
      return result ;
   }

   /**
    * The Type=0 condition is added only together with IsActive=1; with onlyActive false the text
    * is identical to getSelectPosPrinters(false).
    */
   private static String getSelectOnlyPosPrinters(boolean onlyActive) {
      String result = mainSelect ;
      if (onlyActive) result += " Where IsActive=1 and Type=0" ;
      result += mainOrder ;
      return result ;
   }

   /**
    * Takes a single integer placeholder, filled by createOneIntIdParamList from a UdrIdentifier;
    * there is no ORDER BY because one row is expected.
    */
   private static String getSelectPosPrintersById() {
      return mainSelect + " Where PosId=?" ;
   }

   private static String getSelectPosPrintersByName() {
      return mainSelect + " Where Name=?" ;
   }

   /**
    * Builds the one-element list for the single placeholder in getSelectPosPrintersByName; the
    * counter starts at 1 because statement parameters are numbered from 1.
    */
   private static ArrayList<ISqlDbStatementParam> getSelectPosPrinterByNameParams(String posName) {
      ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>() ;
      int locId=1 ;

      params.add(TSqlDbFactory.createParam(locId++, posName)) ;
      return params ;
   }


   /**
    * Deletes softly: the row stays and only IsActive is cleared and LastUpdate refreshed, so list
    * queries run with onlyActive true no longer return it.
    */
   private static String getDeletePosPrinter() {
      return "Update Pos set IsActive=0,LastUpdate=getdate() Where PosId=?" ;
   }

   /**
    * With withAllValues the caller supplies seven values, including Creation, LastUpdate and
    * PosId. Otherwise only four values are bound, the database sets both dates with getdate(), and
    * PosId is left to the table.
    */
   private static String getInsertPosPrinter(boolean withAllValues) {
      if (withAllValues) return "Insert InTo Pos(Name,PosGroupId,IsActive,Number,Creation,LastUpdate,PosId) "
            + "Values (?,?,?,?,?,?,?)" ;
      return "Insert InTo Pos(Name,PosGroupId,IsActive,Number,Creation,LastUpdate) "
            + "Values (?,?,?,?,getdate(),getdate())" ;
   }

   /**
    * The placeholder count must match getUpdatePosPrinterParams. With no flags there are 5 (PosId
    * fifth), with withCreation there are 6, and with both flags there are 7 (Creation sixth,
    * LastUpdate seventh, PosId last).
    */
   private static String getUpdatePosPrinter(boolean withCreation, boolean withLastUpdate) {
      String lastUpdate = "getDate()" ;
      if (withLastUpdate) lastUpdate = "?" ;
      if (withCreation)
         return "Update Pos Set Name=?,PosGroupId=?, IsActive=?, Number = ?, Creation=?,LastUpdate=" +
               lastUpdate +
               " Where PosId=?" ;
      return "Update Pos Set Name=?,PosGroupId=?, IsActive=?, Number = ?,LastUpdate=" +
            lastUpdate +
            " Where PosId=?" ;
   }

   /**
    * The five placeholders are PosId, Name, PosGroupId, IsActive and Number in that order;
    * crateOrUpdatePos binds them by those indexes.
    */
   private static String getInsertPosPrinterWithNumber() {
      return "Insert InTo Pos(PosId,Name,PosGroupId,IsActive,Number,Creation,LastUpdate) "
            + "Values (?,?,?, ?,?,getdate(),getdate())" ;
   }
   
   /**
    * Placeholders are Name, Number and PosId; LastUpdate is always set by the database here.
    */
   private static String getUpdatePosPrinterNameAndNumber() {
      return "UPDATE Pos Set Name = ?,Number = ?, LastUpdate = getdate() WHERE PosId= ? ";
   }

   /***
    * getInsertPosPrinterParams
    * @param aPos
    * @param aIdFactory
    * @param locPosNumber
    * @param aBaseValues - jesli true to dodawane sa tez data utworzenia i ID kasy
    * @param aLookupNumber - jesli true to dodawana jest tez data ostatniej modyfikacji
    * @return
    * @throws UdrException
    */
   private static ArrayList<ISqlDbStatementParam> getInsertPosPrinterParams(UdrStruct aPos, IUdrIdFactory aIdFactory, int locPosNumber, boolean aBaseValues, boolean aLookupNumber) throws UdrException {
      // The order of the adds fixes each parameter's index and must follow the column order of
      // getInsertPosPrinter and getUpdatePosPrinter: Name, PosGroupId, IsActive, Number, then the
      // optional Creation, LastUpdate and PosId.
      ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

      int locId = 1;

      String stationName = aPos.getFieldStringValue("Name");
      UdrIdentifier udrId = aPos.getFieldIdentifierValue("PosGroupId");

      boolean locIsDeleted = aPos.getFieldBooleanValue("IsDeleted").booleanValue();
      // The record's IsDeleted flag is stored inverted as IsActive. For example IsDeleted false
      // becomes 1 and IsDeleted true becomes 0, mirroring the read-side conversion in
      // TLocPosUdrRowConverter.
      int septimaIsDeleted = (locIsDeleted)?0:1;

      paramList.add(TSqlDbFactory.createParam(locId++, stationName));
      paramList.add(TSqlDbFactory.createParam(locId++, new Integer(aIdFactory.getIntFromId(udrId))));
      paramList.add(TSqlDbFactory.createParam(locId++, septimaIsDeleted));
      paramList.add(TSqlDbFactory.createParam(locId++, locPosNumber));

      // With aBaseValues the next index is 5 for Creation, then LastUpdate at 6 only when
      // aLookupNumber is set, then PosId. PosId therefore lands at 6 or 7 and always takes the
      // last placeholder.
      if (aBaseValues) {
         IDateTime locCreation = TDateTimeFactory.createDateTime(aPos.getFieldDateValue("Creation"));
         IDateTime locLastUpdate = TDateTimeFactory.createDateTime(aPos.getFieldDateValue("LastUpdate"));
         UdrIdentifier posId = aPos.getFieldIdentifierValue("PrinterId");

         paramList.add(TSqlDbFactory.createParam(locId++, locCreation));
         // aLookupNumber only controls whether LastUpdate is bound, so it must equal the
         // withLastUpdate flag given to getUpdatePosPrinter, and be true for the full insert.
         if (aLookupNumber) paramList.add(TSqlDbFactory.createParam(locId++, locLastUpdate));
         paramList.add(TSqlDbFactory.createParam(locId++, aIdFactory.getIntFromId(posId)));
      }

      return paramList;
   }

   private static ArrayList<ISqlDbStatementParam> getUpdatePosPrinterParams(UdrStruct aPos, IUdrIdFactory aIdFactory, int locPosNumber, boolean aBaseValues, boolean aLookupNumber)
         throws UdrException {
      // Reuses the insert list because the update SET clause lists the same columns in the same
      // order.
      ArrayList<ISqlDbStatementParam> paramList = getInsertPosPrinterParams(aPos, aIdFactory, locPosNumber, aBaseValues, aLookupNumber);
      if (!aBaseValues) {
         UdrIdentifier posId = aPos.getFieldIdentifierValue("PrinterId");
         // Without base values the list holds four entries, so PosId takes index 5, matching the
         // WHERE placeholder of the short update form. With base values PosId was already appended
         // by getInsertPosPrinterParams.
         paramList.add(TSqlDbFactory.createParam(5, new Integer(aIdFactory.getIntFromId(posId))));
      }
      return paramList;
   }

   /**
    * Returns a lazy iterator of converted records; aCloseDbResource is passed on to TSqlDbFactory
    * and also triggers release in the finally block once the iterator has been created.
    */
   static UdrClosableIterator posPrinterReadList(ISqlDbResource aDbResource, boolean aOnlyActive, boolean aCloseDbResource) throws EDbControllerException {
      try {    

         return TSqlDbFactory.readIteratorWithRowConv(aDbResource, getSelectPosPrinters(aOnlyActive),
            TSqlDbFactory.createEmptyParamList(),
            new TLocPosUdrRowConverter(getIdFactory()),
            aCloseDbResource);
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         if (aCloseDbResource) aDbResource.release();
      }
   }

   /**
    * Same flow as posPrinterReadList, but with the query from getSelectOnlyPosPrinters.
    */
   static UdrClosableIterator posOnlyPrinterReadList(ISqlDbResource aDbResource, boolean aOnlyActive, boolean aCloseDbResource) throws EDbControllerException {
      try {
         return TSqlDbFactory.readIteratorWithRowConv(aDbResource, getSelectOnlyPosPrinters(aOnlyActive),
         TSqlDbFactory.createEmptyParamList(),
         new TLocPosUdrRowConverter(getIdFactory()),
         aCloseDbResource);
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         if (aCloseDbResource) aDbResource.release();
      }
   }

   /**
    * Looks up one row by PosId and returns the full converted record; any read failure surfaces as
    * EDbControllerException carrying the TSqlDbFactory message.
    */
   public static UdrStruct posPrinterReadById(ISqlDbResource aDbResource, UdrIdentifier aPosId, boolean aCloseDbResource) throws EDbControllerException {
      try {
         return TSqlDbFactory.readStructWithRowConv(aDbResource, getSelectPosPrintersById(),
            TSqlDbFactory.createOneIntIdParamList(aPosId, JCentralDbControllerFactory.getUdrIdFactory()),
            new TLocPosUdrRowConverter(getIdFactory()),
            "Wystąpił błąd podczas odczytu kasy z bazy", aCloseDbResource);
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         if (aCloseDbResource) aDbResource.release();
      }
   }

   /**
    * Runs the same lookup as posPrinterReadById but returns only the StationName field, which the
    * converter fills from the Name column. crateOrUpdatePos relies on this throwing
    * EDbControllerException when the row cannot be read.
    */
   static String posPrinterReadNameById(ISqlDbResource aDbResource, UdrIdentifier aPosId, boolean aCloseDbResource) throws EDbControllerException {
      try{
         UdrStruct pos =
               TSqlDbFactory.readStructWithRowConv(aDbResource, getSelectPosPrintersById(),
                  TSqlDbFactory.createOneIntIdParamList(aPosId, JCentralDbControllerFactory.getUdrIdFactory()),
                  new TLocPosUdrRowConverter(getIdFactory()),
                  "Wystąpił błąd podczas odczytu kasy z bazy", aCloseDbResource);
      return pos.getFieldStringValue("StationName");
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } catch (UdrException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         if (aCloseDbResource) aDbResource.release();
      }
   }
   
   /**
    * Convenience overload that always releases the resource after the lookup.
    */
   public static UdrIdentifier posPrinterReadIdByName(IUdrIdFactory aIdFactory, ISqlDbResource aDbResource, String aPosName) throws EDbControllerException{      
      return posPrinterReadIdByName(aIdFactory, aDbResource, aPosName, true);
   }
   
   /**
    * Matches on the exact Name value and returns the converted PrinterId, which
    * TLocPosUdrRowConverter builds from the PosId column with the factory passed in here.
    */
   static UdrIdentifier posPrinterReadIdByName(IUdrIdFactory aIdFactory, ISqlDbResource aDbResource, String aPosName, boolean aCloseDbResource) throws EDbControllerException {
      try{
         UdrStruct pos =
               TSqlDbFactory.readStructWithRowConv(aDbResource, getSelectPosPrintersByName(),
                  getSelectPosPrinterByNameParams(aPosName),
                  new TLocPosUdrRowConverter(aIdFactory),
                  "Wystąpił błąd podczas odczytu kasy z bazy", aCloseDbResource);
      return pos.getFieldIdentifierValue("PrinterId");
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } catch (UdrException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         if (aCloseDbResource) aDbResource.release();
      }
   }
   /**
    * The resource is released in the finally block whatever happens. A UdrException from reading
    * the converted fields is not wrapped and reaches the caller as declared.
    */
   public static UdrStruct getPosIdAndPosNumberByPosName(IUdrIdFactory aIdFactory, ISqlDbResource aDbResource, String aPosName) throws UdrException, EDbControllerException{
      TBasicUdrStruct retUdr=new TBasicUdrStruct();
      try{
          UdrStruct pos =
                TSqlDbFactory.readStructWithRowConv(aDbResource, getSelectPosPrintersByName(),
                   getSelectPosPrinterByNameParams(aPosName),
                   new TLocPosUdrRowConverter(aIdFactory),
                   "Wystąpił błąd podczas odczytu kasy z bazy", true);
          // Copies only two fields into a fresh struct, renaming PrinterId back to PosId for the
          // caller.
          retUdr.addIdentifierValue("PosId", pos.getFieldIdentifierValue("PrinterId"));
          retUdr.addIntegerValue("Number", pos.getFieldIntegerValue("Number"));      
          return retUdr;
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally{
          aDbResource.release();       
      }
   }

   private static String getCountSelectSinceLastUpdate() {
      return "Select Count(*) as Ile From Pos Where LastUpdate>=?" ;
   }

   /**
    * Counts rows whose LastUpdate is at or after the given moment, which includes any row
    * soft-deleted by then. The resource is always released, and a field-read failure is replaced
    * by a fixed message built with the controller description.
    */
   static int posPrinterCountSinceLastUpdate(ISqlDbResource aDbResource, IDateTime aDateTime) throws EDbControllerException
   {
      String dbControllerDescription = aDbResource.getDbControllerDescription();
      try {
         UdrStruct posPrinterCount = TSqlDbFactory.readStructWithRowConv(aDbResource, getCountSelectSinceLastUpdate(),
            TSqlDbFactory.createOneDateTimeParamList(aDateTime),
            TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
            "", true);
         // The one-column converter exposes the SQL alias Ile as the integer field Count.
         return posPrinterCount.getFieldIntegerValue("Count");
      } catch (UdrException e) {
         throw new EDbControllerException("[TDbLibOperator:operatorCountSinceLastUpdate]" + dbControllerDescription + "Wystąpił błąd przy odczycie ilości kas w bazie");
      }
      catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         aDbResource.release();
      }
   }

   /**
    * Example: onlyActive true gives mainSelect + " WHERE LASTUPDATE>=? AND IsActive=1 Order by
    * LastUpdate"; the single date placeholder is bound by the caller.
    */
   private static String getSelectForReadingPosPrinterSinceLastUpdate(boolean onlyActive) {
      String locSql = mainSelect + " WHERE LASTUPDATE>=?";
      if (onlyActive) locSql += " AND IsActive=1";
      return locSql + mainOrder;
   }


   /**
    * Always passes true for closing to TSqlDbFactory and always releases the resource in finally,
    * so the caller cannot reuse the resource afterwards.
    */
   static UdrClosableIterator posPrinterReadListForBufferSinceLastUpdate(ISqlDbResource aDbResource, boolean onlyActive, IDateTime sinceLastUpdate) throws EDbControllerException {
      try {

         return TSqlDbFactory.readIteratorWithRowConv(aDbResource, getSelectForReadingPosPrinterSinceLastUpdate(onlyActive),
            TSqlDbFactory.createOneDateTimeParamList(sinceLastUpdate),
            new TLocPosUdrRowConverter(getIdFactory()),
            true);
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } finally {
         aDbResource.release();
      }
   }
   
   /**
    * Used only to test whether a PosId exists and to fetch its LastUpdate for the regeneration
    * comparison.
    */
   private static String getIsPos() {
      return "Select LastUpdate from Pos Where PosId=?";
   }

   /**
    * Writes one record inside a transaction and returns it. After an insert with a null id, the
    * returned struct also carries the generated PrinterId. Each handled failure rolls back before
    * rethrowing, and the resource is released only when aCloseDbResource is set.
    */
   static UdrStruct posPrinterWrite(ISqlDbResource aDbResource, UdrStruct aPos, String aTransactionDescription, TDbLib.WriteMode aWriteMode, boolean aSetIdentity, boolean aCloseDbResource) throws EDbControllerException, EDbNoneTransactionException {
      try {
         // Started before any read so that the existence check and the following write run in the
         // same transaction.
         locStartTransaction(aDbResource) ;

         UdrIdentifier posId = aPos.getFieldIdentifierValue("PrinterId");
         int locPosNumber = aPos.getFieldIntegerValue("Number");

         // A null PrinterId marks a new record; the short insert lets the database assign both the
         // id and the dates.
         if (posId.isNull()) {
            // nowy rekord wiec wykonujemy insert i do rekordu aPos, do pola PrinterId wstawiamy ID nowego rekordu
            int stationId = TSqlDbFactory.write(aDbResource, getInsertPosPrinter(false),
               getInsertPosPrinterParams(aPos, getIdFactory(), locPosNumber, false, false),
               aTransactionDescription, false);
            // The int returned by TSqlDbFactory.write is used as the new key and wrapped as an
            // identifier through the current id factory.
            UdrIdentifier newPosId = getIdFactory().createFromInt(stationId);
            TBasicUdrStruct locIdStruct = new TBasicUdrStruct();
            locIdStruct.addIdentifierValue("PrinterId", newPosId);
            // The incoming struct is combined with a one-field struct holding only PrinterId; the
            // result, not the original argument, is what the method returns.
            aPos = UdrFactory.combineUdrStruct(aPos,locIdStruct);

         } else {
            // rekord o podanym ID moze juz istniec w bazie
            boolean isRecord = false;
            // Only these two modes look up the row first. For any other mode isRecord stays false.
            if ((aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
               try {
                  // A successful read means the row exists; checkStruct holds only the stored
                  // LastUpdate.
                  UdrStruct checkStruct = TSqlDbFactory.readStructWithRowConv(aDbResource, getIsPos(), TSqlDbFactory.createOneIntIdParamList(posId, JCentralDbControllerFactory.getUdrIdFactory()), new TLastUpdateConverter(), "", false);
                  isRecord = true;
                  if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                     // Jesli jest to regeneracja bazy
                     // Jesli notka jest albo nie istnieje albo jej data jest starsza od daty podanej w parametrze to wykonujemy update
                     // jesli data/godzina notki jest mlodsza od daty/godziny notki wejsciowej to nie wykonujemy update
                     // czyli notka wejsciowa zostaje odrzucona z uwagi na wieksza aktualnosc notki w bazie
                     if (checkStruct.getFieldDateValue("LastUpdate").after(aPos.getFieldDateValue("LastUpdate"))) {
                        // wycofujemy transakcje
                        locRollbackTransaction(aDbResource);
                        return aPos;
                     }
                  }
               } catch (ESqlDbException e0) {
                  // Any read failure, including a missing row, is treated as the row not existing,
                  // so the insert branch below runs.
                  isRecord = false;
               }
            }

            // NORMAL mode updates without checking existence and lets the database set LastUpdate;
            // Creation is left unchanged.
            if (aWriteMode == TDbLib.WriteMode.NORMAL) {
               TSqlDbFactory.write(aDbResource, getUpdatePosPrinter(false, false),
                  getUpdatePosPrinterParams(aPos, getIdFactory(), locPosNumber, false, false),
                  aTransactionDescription, false);
            } else {
               // ustalamy czy w zapytaniach sql beda uzwzgledniane daty modyfikacji
               boolean withLastUpdate = false;
               // wystepuje tez opcja (aWriteMode == WriteMode_SYNCHRONIZATION) wtedy parametr ten bedzie rowny false co oznacza ze:
               // rekord zawsze nadpiszemy

               if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                  withLastUpdate = true;
               }

               // The update includes Creation. With REGENERATEDATABASE the incoming LastUpdate is
               // also written, so the stored timestamp matches the source record, which the date
               // comparison above depends on.
               if (isRecord) {
                  TSqlDbFactory.write(aDbResource, getUpdatePosPrinter(true, withLastUpdate),
                     getUpdatePosPrinterParams(aPos, getIdFactory(), locPosNumber, true, withLastUpdate),
                     "", false);
               }
               else {
                  // rekord nie istnieje nalezy go utworzyc
                  String locSql;
                  // The full insert supplies PosId explicitly. When aSetIdentity is set, the
                  // statement is wrapped in SET IDENTITY_INSERT on the pos table so the given id
                  // can be written into the identity column.
                  if (aSetIdentity == true) locSql =  " SET IDENTITY_INSERT pos ON; " + getInsertPosPrinter(true) + "; SET IDENTITY_INSERT pos OFF; ";
                  else locSql = getInsertPosPrinter(true);

                  TSqlDbFactory.write(aDbResource, locSql,
                  getInsertPosPrinterParams(aPos, getIdFactory(), locPosNumber, true, true), "", false);
               }
            }
         }

         // Reached on every path except the early rollback in the regeneration check, which
         // returns before this point.
         locCommitTransaction(aDbResource);
         return aPos;
      } catch(EDbNoneTransactionException e) {
         locRollbackTransaction(aDbResource);
         throw e;
      } catch (ESqlDbException e) {
         locRollbackTransaction(aDbResource);
         throw new EDbControllerException(e.getMessage(), e);
      } catch (UdrException e) {
         locRollbackTransaction(aDbResource);
         throw new EDbControllerException("[PosPremium:TDbLibOperator:posPrinterWrite]" + aDbResource.getDbControllerDescription() + " Wystąpił błąd podczas zapisywania kasy do bazy");
      }
      finally {
         if (aCloseDbResource) {
            aDbResource.release();
         }
      }
   }

   /**
    * Issues the soft-delete update outside any explicit transaction in this class.
    */
   static void posPrinterDelete(ISqlDbResource aDbResource, UdrIdentifier aPosId) throws EDbControllerException {
      try {
         TSqlDbFactory.write(aDbResource, getDeletePosPrinter(),
            TSqlDbFactory.createOneIntIdParamList(aPosId, JCentralDbControllerFactory.getUdrIdFactory()),
            "", true) ;
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      }
   }
   /**
    * Reads the PosGroup table with no WHERE clause, so the returned id comes from whichever row
    * readStructWithRowConv yields for that query. The resource is not released here because
    * crateOrUpdatePos still uses it.
    */
   private static UdrIdentifier getPosGroup(ISqlDbResource aDbResource, String aPosGroup) throws EDbControllerException {
      
      String mainSelect =  "Select PosGroupId FROM PosGroup";
      String locSql =  mainSelect;
      try {
          // Konwerter wiersza z identyfikatorem grupy kas
          class TRowConverter implements UdrRowConverter {

             @Override
             public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
                UdrColumnMap destColumnMap = UdrFactory.createColumnMap() ;

                // The result record has a single identifier field at position 0, which convertRow
                // fills.
                destColumnMap.put("PosGroupId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));


                return destColumnMap ;
             }

             @Override
             public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceColumns) throws UdrException {
                Object locColumn ;
                final int colCount = 1;
                Object[] destColumn = new Object[colCount];

                locColumn = sourceColumns[sourceColumnMap.get("PosGroupId").getColumnNumber()] ;
                // Raw key values go through UdrFactory.getKeyIdAsInt before being wrapped, as in
                // the main Pos converter.
                destColumn[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(locColumn));
                return destColumn ;
             }

          }
          
          UdrStruct pos =
                TSqlDbFactory.readStructWithRowConv(aDbResource, locSql,
                   TSqlDbFactory.createEmptyParamList(),
                   new TRowConverter(),
                   "Wystąpił błąd podczas odczytu kasy z bazy", false);
      return pos.getFieldIdentifierValue("PosGroupId");
      } catch (ESqlDbException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } catch (UdrException e) {
         throw new EDbControllerException(e.getMessage(), e);
      } 
      
   }
   /**
    * Makes sure the station row with PosId 1 exists and carries the given name and number: it
    * updates the row if it can be read and inserts it otherwise. The resource is released at the
    * end only when aCloseDbResource is set.
    */
   public static void crateOrUpdatePos(ISqlDbResource aDbResource,String aStationName, int aStationNumer, String aPosGroup, boolean aSetTriggerSequence, boolean aCloseDbResource) throws EDbControllerException {
      try{
          // The station id is fixed at 1; both the existence check and the later insert or update
          // use this value.
          UdrIdentifier locStationId = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(1);
          boolean locIsStation = true;
          // The read is used only as an existence test. The close flag is false so the resource
          // stays open for the write, and any EDbControllerException counts as "row missing".
          try{
              posPrinterReadNameById(aDbResource,locStationId,false);
          }
          catch(EDbControllerException e){
              locIsStation = false; 
          }
          
          if(locIsStation){          
          
            // An existing row keeps its group and IsActive value; only Name, Number and LastUpdate
            // change.
            String locSql = getUpdatePosPrinterNameAndNumber();
            ArrayList<ISqlDbStatementParam> locParams = new ArrayList<ISqlDbStatementParam>();
            locParams.add(TSqlDbFactory.createParam(1, aStationName));
            locParams.add(TSqlDbFactory.createParam(2, new Integer(aStationNumer)));
            locParams.add(TSqlDbFactory.createParam(3, new Integer(JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(locStationId))));
            try {
                TSqlDbFactory.write(aDbResource, locSql, locParams, "", false);
            } catch (ESqlDbException e) {
                throw new EDbControllerException("Blad przy zapisie drukarki do bazy",e);
            }
          }
          else{
             String locSql = getInsertPosPrinterWithNumber();
             ArrayList<ISqlDbStatementParam> locParams = new ArrayList<ISqlDbStatementParam>();
             // The insert binds PosId explicitly as 1 instead of letting the table generate it.
             locParams.add(TSqlDbFactory.createParam(1, new Integer(JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(locStationId))));
             locParams.add(TSqlDbFactory.createParam(2, aStationName));
             try {
                 // Failures while fetching or converting the group id are rewrapped with the same
                 // message used for the other write errors.
                 UdrIdentifier posGroup = getPosGroup(aDbResource,aPosGroup);
                 try {
                     locParams.add(TSqlDbFactory.createParam(3, new Integer(JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(posGroup))));
                 } catch (UdrException e) {
                     throw new EDbControllerException("Blad przy zapisie drukarki do bazy",e);
                 }
             } catch (EDbControllerException e) {
                 throw new EDbControllerException("Blad przy zapisie drukarki do bazy",e);
             }
             // Parameter 4 sets IsActive=1. Parameter 5 sets Number. Parameter 1 is the PosId of
             // the station row.
             locParams.add(TSqlDbFactory.createParam(4,1));
             locParams.add(TSqlDbFactory.createParam(5,new Integer(aStationNumer)));
             try {
                 TSqlDbFactory.write(aDbResource, locSql, locParams, "", false);
                 if(aSetTriggerSequence){
                    // After an insert with an explicit id, setval moves the pos_posid_seq sequence
                    // to the current maximum posid so that later generated ids do not collide with
                    // it. The call is run through a read helper with no row converter, and its
                    // result is ignored.
                    String q = " SELECT setval('pos_posid_seq', max(posid)) FROM pos; ";
                    TSqlDbFactory.readStructOrNullWithRowConv(aDbResource, 
                            q, 
                            TSqlDbFactory.createEmptyParamList(), null, false);
                 }
             } catch (ESqlDbException e) {
                 throw new EDbControllerException("Blad przy zapisie drukarki do bazy",e);
             }
          } 
       
      }
      catch(UdrException e){
          throw new EDbControllerException("Blad przy zapisie drukarki do bazy",e);
      }
      finally {
            if (aCloseDbResource) {
                aDbResource.release();
            }
      }
   }
   /**
    * TLocPosUdrRowConverter - obiekt UdrRowConverter - konwersja rekodow zrodlowych
    */
   private static class TLocPosUdrRowConverter implements UdrRowConverter{
      /**
       * Set once in the constructor and used to build every identifier in convertRow, so the
       * caller decides which id factory keys the records.
       */
      IUdrIdFactory locIdFactory = null;
      
      TLocPosUdrRowConverter(IUdrIdFactory aIdFactory){
         locIdFactory = aIdFactory;
      }

      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
         UdrColumnMap destColumnMap = UdrFactory.createColumnMap() ;
 
         // The positions given here must match the array indexes filled in convertRow; colCount
         // there must equal the 11 entries.
         destColumnMap.put("PrinterId", new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
         destColumnMap.put("StockId", new TUdrColumnMapItem(1,UdrStruct.FieldType.IDENTIFIER));
         destColumnMap.put("Number", new TUdrColumnMapItem(2,UdrStruct.FieldType.INTEGER));
         destColumnMap.put("Name", new TUdrColumnMapItem(3,UdrStruct.FieldType.STRING));
         destColumnMap.put("Kind", new TUdrColumnMapItem(4,UdrStruct.FieldType.INTEGER));
         destColumnMap.put("Type", new TUdrColumnMapItem(5,UdrStruct.FieldType.STRING));
         destColumnMap.put("IsDeleted", new TUdrColumnMapItem(6,UdrStruct.FieldType.BOOLEAN));
         destColumnMap.put("StationName", new TUdrColumnMapItem(7,UdrStruct.FieldType.STRING));
         destColumnMap.put("PosGroupId", new TUdrColumnMapItem(8,UdrStruct.FieldType.IDENTIFIER));
         destColumnMap.put("Creation", new TUdrColumnMapItem(9,UdrStruct.FieldType.DATE));
         destColumnMap.put("LastUpdate", new TUdrColumnMapItem(10,UdrStruct.FieldType.DATE));

    
         return destColumnMap ;
      }

      @Override
      public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceColumns) throws UdrException {
         Object locColumn;
         final int colCount = 11;
         Object[] destColumn = new Object[colCount];

         // Pobieranie wartosci i zapisywanie do nowej tablicy
         locColumn = sourceColumns[sourceColumnMap.get("PosId").getColumnNumber()];
         // The PrinterId field is built from the PosId column.
         destColumn[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locColumn));
         // StockId, Kind and Type have no Pos columns and are always filled with a null
         // identifier, 0 and an empty string.
         destColumn[1] = locIdFactory.createNullIdentifier();
         destColumn[2] = sourceColumns[sourceColumnMap.get("Number").getColumnNumber()];
         destColumn[3] = sourceColumns[sourceColumnMap.get("Name").getColumnNumber()];
         destColumn[4] = new Integer(0);
         destColumn[5] = new String("");     
         
         // IsActive 1 maps to IsDeleted false and every other value maps to true. The cast assumes
         // the driver returns IsActive as an Integer.
         destColumn[6] = ((Integer)sourceColumns[sourceColumnMap.get("IsActive").getColumnNumber()]).intValue()==1 ? new Boolean(false) : new Boolean(true);
         // StationName repeats the Name column, so posPrinterReadNameById returns the same text as
         // the Name field.
         destColumn[7] = sourceColumns[sourceColumnMap.get("Name").getColumnNumber()]; 
         locColumn = sourceColumns[sourceColumnMap.get("PosGroupId").getColumnNumber()] ;
         destColumn[8] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(locColumn));

         // Pobieranie kolumny typu data
         Object locColumnSqlDataTime = sourceColumns[sourceColumnMap.get("Creation").getColumnNumber()];
         // A null Creation or LastUpdate is replaced by the time of a newly created IDateTime, so
         // readers never receive a null date.
         if(locColumnSqlDataTime==null)
             destColumn[9] = TDateTimeFactory.createDateTime().getTime();
         else
            destColumn[9] = (Date)locColumnSqlDataTime;

         // Pobieranie kolumny typu data
         locColumnSqlDataTime = sourceColumns[sourceColumnMap.get("LastUpdate").getColumnNumber()] ;
         if(locColumnSqlDataTime==null)
             destColumn[10] = TDateTimeFactory.createDateTime().getTime();
         else
            destColumn[10] = (Date)locColumnSqlDataTime;
           

         return destColumn ;
      }

   }
   
   /**
    * Maps the single LastUpdate column of getIsPos to a DATE field for the regeneration comparison
    * in posPrinterWrite.
    */
   private static class TLastUpdateConverter implements UdrRowConverter{

      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
         UdrColumnMap destColumnMap = UdrFactory.createColumnMap() ;

         destColumnMap.put("LastUpdate", new TUdrColumnMapItem(0,UdrStruct.FieldType.DATE));
         return destColumnMap ;
      }

      @Override
      public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceColumns) throws UdrException {
         
         final int colCount = 1;
         Object[] destColumn = new Object[colCount];

         // Pobieranie kolumny typu data
         Object locColumnSqlDataTime = sourceColumns[sourceColumnMap.get("LastUpdate").getColumnNumber()];
         // No null substitute is applied here, unlike TLocPosUdrRowConverter, so a null LastUpdate
         // column stays null.
         destColumn[0] = (Date)locColumnSqlDataTime;

         return destColumn ;
      }
      
   }; 

}
