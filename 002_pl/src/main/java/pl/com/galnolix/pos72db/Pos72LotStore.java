/*
 * Maps one row of the LotStore table onto the field map inherited from SqlDbTable, and offers
 * static helpers that read or change LotStore rows (and one that deletes from LotClear) by lot id,
 * external id or receipt position. Instances are built from a UdrStruct row through
 * updateStructure, read and changed through typed getters and setters keyed by column name, and
 * saved with store or update. Every database method takes an ISqlDbResource and a release flag;
 * when the flag is true the resource is released in a finally block even if the call fails, so a
 * caller chaining several calls on one resource passes false until the last. Most static helpers
 * rethrow ESqlDbException as a plain Exception with the same message and cause.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72LotStore extends SqlDbTable implements Cloneable {
   public static int lsStatusNieAktywny = 0;
   public static int lsStatusAktywny = 1;

   /**
    * idFlds names the key column LotId and tsFlds the LastUpdate column; both lists are handed to
    * the inherited SQL builders in store and update.
    */
   private String[] tsFlds = {"LastUpdate"};
   private String[] idFlds = {"LotId"};
   private String tableName = "LotStore";

   /**
    * Reads the row whose ExternalId equals the argument into a new instance, or returns null when
    * readStructOrNullWithRowConv finds no row.
    */
   public static Pos72LotStore wczytajWgExternalId(ISqlDbResource osSqlDbResource, String asExternalId, boolean abRelease) throws Exception {

      try {
         String lsSql = "select * from LotStore where ExternalId = :dExternalId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dExternalId", asExternalId));

         UdrStruct losResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(osSqlDbResource, lsSql, llParams, null, false);

         if (losResult == null) return null;
         else return new Pos72LotStore(losResult);

      } catch (ESqlDbException eSqlEx) {
         // The original ESqlDbException stays reachable as the cause, so callers that catch
         // Exception can still inspect it.
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      } finally {
         // Runs after the return value is computed and also on failure, so the resource is given
         // back exactly when abRelease is true.
         if (abRelease) osSqlDbResource.release();
      }

   }
   
   /**
    * Same lookup as wczytajWgExternalId but keyed by LotId; a missing row yields null, not an
    * exception.
    */
   public static Pos72LotStore wczytajWgLotId(ISqlDbResource osSqlDbResource, int aiLotId, boolean abRelease) throws Exception {

      try {
         String lsSql = "select * from LotStore where LotId = :dLotId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dLotId", aiLotId));

         UdrStruct losResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(osSqlDbResource, lsSql, llParams, null, false);

         if (losResult == null) return null;
         else return new Pos72LotStore(losResult);

      } catch (ESqlDbException eSqlEx) {
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      } finally {
         if (abRelease) osSqlDbResource.release();
      }

   }

   /**
    * Unlike the readers above, a missing lot is an error here: the method throws an Exception
    * naming the id instead of returning null; otherwise the BigDecimal Remaining column is wrapped
    * as an INumber.
    */
   public static INumber wczytajRemaining(ISqlDbResource osSqlDbResource, int aiLotId, boolean abRelease) throws Exception {

      try {
         String lsSql = "select Remaining from LotStore where LotId = :dLotId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dLotId", aiLotId));

         UdrStruct losResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(osSqlDbResource, lsSql, llParams, null, false);

         if (losResult == null) throw new Exception("Nie znaleziono partii o Id=" + aiLotId);
         else return TNumbersFactory.createNumber( losResult.getFieldBigDecimalValue("Remaining") );

      } catch (ESqlDbException eSqlEx) {
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      } finally {
         if (abRelease) osSqlDbResource.release();
      }

   }

   /**
    * Adds a signed amount to the lot's Remaining by reading the current value and writing back the
    * sum, e.g. Remaining 10 with aoIle -3 stores 7, and aoIle 5 stores 15. A lot that doesn't
    * exist makes wczytajRemaining throw before any update is sent.
    */
   public static void zmienRemaining(ISqlDbResource osSqlDbResource, int aiLotId, INumber aoIle, boolean abRelease) throws Exception {

      try {
         // The nested read passes false so the resource stays held for the update below; only this
         // method's own finally may release it.
         INumber loNewRemaining = wczytajRemaining(osSqlDbResource, aiLotId, false).add(aoIle);

         String lsSql = "update LotStore set Remaining = :dRemaining where LotId = :dLotId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dLotId", aiLotId));
         llParams.add(TSqlDbNamedFactory.createParam("dRemaining", loNewRemaining));

         // An empty last-id query is passed because an update produces no generated key to fetch.
         TSqlDbNamedFactory.write(osSqlDbResource, lsSql, llParams, "", false);

      } catch (ESqlDbException eSqlEx) {
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      } finally {
         if (abRelease) osSqlDbResource.release();
      }

   }

   /**
    * Deletes the LotStore row with the given LotId through the same write call used for updates.
    */
   public static void usun(ISqlDbResource osSqlDbResource, int aiLotId, boolean abRelease) throws Exception {

      try {

         String lsSql = "delete from LotStore where LotId = :dLotId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dLotId", aiLotId));

         TSqlDbNamedFactory.write(osSqlDbResource, lsSql, llParams, "", false);


      } catch (ESqlDbException eSqlEx) {
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      } finally {
         if (abRelease) osSqlDbResource.release();
      }

   }

   /**
    * Returns every LotStore row tied to one receipt item, in ReceiptItemId order when aBSort is
    * true; an empty list means no row matched.
    */
   public static ArrayList<Pos72LotStore> wczytajWgReceiptIdIReceiptItemId(ISqlDbResource aoSqlDbResource, UdrIdentifier aUdrIdentifierReceiptId, UdrIdentifier aUdrIdentifierReceiptItemId, IUdrIdFactory aIUdrIdFactory, boolean aBSort, boolean aBRelease) throws Exception {

      UdrClosableIterator ucits = null;

      try{
         String lsSql = "select * from LotStore where posId = :posId AND receiptId = :receiptId AND receiptItemId = :receiptItemId ";

         if (aBSort) {
            lsSql += " order by ReceiptItemId asc";
         }

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();

         // The receipt identifier decodes to an int array whose element 0 is bound as posId and
         // element 1 as receiptId, while the item identifier decodes to one int.
         int [] tabId = aIUdrIdFactory.getIntTabFromId(aUdrIdentifierReceiptId);
         int ReceiptItemId = aIUdrIdFactory.getIntFromId(aUdrIdentifierReceiptItemId) ;

         llParams.add(TSqlDbNamedFactory.createParam("posId", tabId[0]));
         llParams.add(TSqlDbNamedFactory.createParam("receiptId", tabId[1]));
         llParams.add(TSqlDbNamedFactory.createParam("receiptItemId", ReceiptItemId));

         // Each row from the iterator is turned into a new instance; the iterator must be closed,
         // which the finally block does.
         ucits = TSqlDbNamedFactory.readIteratorWithRowConv(aoSqlDbResource, lsSql, llParams, null, false);

         ArrayList<Pos72LotStore> loLista = new ArrayList<>();
         while (ucits.next()) {
            loLista.add(new Pos72LotStore(ucits.getCurrentValue()));
         }

         return loLista;

      }catch (ESqlDbException eSqlEx) {
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      }finally{
         // The iterator is closed before the resource is released, and the null check covers a
         // failure before the iterator was opened.
         if(ucits!=null) ucits.close();
         if (aBRelease) aoSqlDbResource.release();
      }
   }

   /**
    * Sets ExternalId on the row with the given LotId; this helper catches every Throwable, not
    * only ESqlDbException, and wraps it in an Exception.
    */
   public static void updateExternalId(ISqlDbResource aoSqlDbResource, int aLotId, String aExternalId, boolean aBRelease) throws Exception {
      try{

         String sql = "update LotStore set ExternalId = :dExternalId where LotId = :dLotId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dLotId", aLotId));
         llParams.add(TSqlDbNamedFactory.createParam("dExternalId", aExternalId));

         TSqlDbNamedFactory.write(aoSqlDbResource, sql, llParams, "", false);

      }catch(Throwable e){
         throw new Exception(e.getMessage(), e);
      }finally{
         if(aBRelease) aoSqlDbResource.release();
      }
   }

   /**
    * Detaches all LotStore rows of one receipt by setting both ReceiptId and ReceiptItemId to null
    * for rows matching the PosId and ReceiptId decoded from the identifier. No catch block:
    * UdrException and ESqlDbException reach the caller unwrapped.
    */
   public static void updateReceiptIdReceiptItemIdAsNull(ISqlDbResource aoSqlDbResource, UdrIdentifier aUdrIdentifierReceiptId, IUdrIdFactory aIUdrIdFactory, boolean aBRelease) throws UdrException, ESqlDbException {
      try {
         int[] tabId = aIUdrIdFactory.getIntTabFromId(aUdrIdentifierReceiptId);
         Integer liPOSId        = (Integer) tabId[0];
         Integer liReceiptId    = (Integer) tabId[1];
         Integer liReceiptId2   = null;
         Integer liReceiptItemId2 = null;

         // ReceiptId appears both in SET and in WHERE with different values, so it is bound under
         // two names: dReceiptId carries the null, dReceiptId2 the current receipt number.
         String sql = "UPDATE LotStore "+
               "SET ReceiptId = :dReceiptId, ReceiptItemId =:dReceiptItemId  WHERE PosId = :dPosId AND ReceiptId =:dReceiptId2 ";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dReceiptId", liReceiptId2));
         llParams.add(TSqlDbNamedFactory.createParam("dReceiptItemId", liReceiptItemId2));
         llParams.add(TSqlDbNamedFactory.createParam("dPosId", liPOSId));
         llParams.add(TSqlDbNamedFactory.createParam("dReceiptId2", liReceiptId));

         TSqlDbNamedFactory.write(aoSqlDbResource, sql, llParams, "", false);

      } finally {
         if (aBRelease) aoSqlDbResource.release();
      }
   }

   /**
    * Removes matching rows from the LotClear table, not from LotStore, for one pos, receipt and
    * receipt item.
    */
   public static void usunLotCleary(ISqlDbResource aoSqlDbResource, int aiPosId, int aiReceiptId, int aiReceiptItemId, boolean aBRelease) throws Exception {
      try{

         String sql = "DELETE FROM LotClear " +
               "WHERE PosId = :dPosId AND ReceiptId = :dReceiptId AND ReceiptItemId = :dReceiptItemId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dPosId", aiPosId));
         llParams.add(TSqlDbNamedFactory.createParam("dReceiptId", aiReceiptId));
         llParams.add(TSqlDbNamedFactory.createParam("dReceiptItemId", aiReceiptItemId));

         TSqlDbNamedFactory.write(aoSqlDbResource, sql, llParams, "", false);

      }catch(ESqlDbException eSqlEx){
         throw new Exception(eSqlEx.getMessage(), eSqlEx);
      }finally{
         if(aBRelease) aoSqlDbResource.release();
      }
   }



   /**
    * Starts from an empty UdrStruct, so every column is filled from a structure with no values and
    * the new instance is marked changed.
    */
   public Pos72LotStore() {
      super();
      updateStructure(new TBasicUdrStruct());
   }

   /**
    * Wraps a row read from the database, for example one returned by readStructOrNullWithRowConv
    * or an iterator.
    */
   public Pos72LotStore(UdrStruct aoRes) {
      super();
      updateStructure(aoRes);
   }

   public void setLotId(int aiLotId) {
      setInteger("LotId", aiLotId);
   }

   public int getLotId() {
      return getInteger("LotId");
   }

   public void setProductId(int aiProductId) {
      setInteger("ProductId", aiProductId);
   }

   public int getProductId() {
      return getInteger("ProductId");
   }

   public void setStoreId(int aiStoreId) {
      setInteger("StoreId", aiStoreId);
   }

   public int getStoreId() {
      return getInteger("StoreId");
   }

   /**
    * PosId, ReceiptId and ReceiptItemId use Integer rather than int so a lot with no receipt link
    * can carry null, which sprawdzCzyLotStoreZalozonyPrzezLotClear checks for and
    * updateReceiptIdReceiptItemIdAsNull writes.
    */
   public void setPosId(Integer aiPosId) {
      setInteger("PosId", aiPosId);
   }

   public Integer getPosId() {
      return getInteger("PosId");
   }

   public void setReceiptItemId(Integer aiReceiptItemId) {
      setInteger("ReceiptItemId", aiReceiptItemId);
   }

   public Integer getReceiptItemId() {
      return getInteger("ReceiptItemId");
   }

   public void setReceiptId(Integer aiReceiptId) {
      setInteger("ReceiptId", aiReceiptId);
   }

   public Integer getReceiptId() {
      return getInteger("ReceiptId");
   }

   public void setStatus(int aiStatus) {
      setInteger("Status", aiStatus);
   }

   public int getStatus() {
      return getInteger("Status");
   }

   public void setDate(IDateTime aoDate) {
      setDateTime("Date", aoDate);
   }

   public IDateTime getDate() {
      return getDateTime("Date");
   }

   public void setDocNr(String asDocNr) {
      setString("DocNr", asDocNr);
   }

   public String getDocNr() {
      return getString("DocNr");
   }

   public void setLotNr(String asLotNr) {
      setString("LotNr", asLotNr);
   }

   public String getLotNr() {
      return getString("LotNr");
   }

   /**
    * ExpireDate and ProductionDate go through the date accessors, while Date and LastUpdate use
    * the date-time ones.
    */
   public void setExpireDate(IDateTime aoExpireDate) {
      setDate("ExpireDate", aoExpireDate);
   }

   public IDateTime getExpireDate() {
      return getDate("ExpireDate");
   }

   public void setProductionDate(IDateTime aoProductionDate) {
      setDate("ProductionDate", aoProductionDate);
   }

   public IDateTime getProductionDate() {
      return getDate("ProductionDate");
   }

   public void setProductionNr(String asProductionNr) {
      setString("ProductionNr", asProductionNr);
   }

   public String getProductionNr() {
      return getString("ProductionNr");
   }

   public void setPurchasePrice(INumber aoPurchasePrice) {
      setDecimal("PurchasePrice", aoPurchasePrice);
   }

   public INumber getPurchasePrice() {
      return getDecimal("PurchasePrice");
   }

   public void setVatRate(INumber aoVatRate) {
      setDecimal("VatRate", aoVatRate);
   }

   public INumber getVatRate() {
      return getDecimal("VatRate");
   }

   public void setQuantity(INumber aoQuantity) {
      setDecimal("Quantity", aoQuantity);
   }

   public INumber getQuantity() {
      return getDecimal("Quantity");
   }

   public void setRemaining(INumber aoRemaining) {
      setDecimal("Remaining", aoRemaining);
   }

   public INumber getRemaining() {
      return getDecimal("Remaining");
   }

   public void setReserved(INumber aoReserved) {
      setDecimal("Reserved", aoReserved);
   }

   public INumber getReserved() {
      return getDecimal("Reserved");
   }

   public void setLastUpdate(IDateTime aoLastUpdate) {
      setDateTime("LastUpdate", aoLastUpdate);
   }

   public IDateTime getLastUpdate() {
      return getDateTime("LastUpdate");
   }

   public void setExternalId(String aExternalId) {
      setString("ExternalId", aExternalId);
   }

   public String getExternalId() {
      return getString("ExternalId");
   }

   /**
    * Exports only LotId and the four amounts PurchasePrice, Quantity, Remaining and Reserved into
    * a new TBasicUdrStruct; all other columns are left out.
    */
   public UdrStruct asUdr() {
      TBasicUdrStruct lUdr = new TBasicUdrStruct();
      lUdr.addIntegerValue("LotId", getLotId());
      lUdr.addBigDecimalValue("PurchasePrice", getPurchasePrice().asBigDecimal());
      lUdr.addBigDecimalValue("Quantity", getQuantity().asBigDecimal());
      lUdr.addBigDecimalValue("Remaining", getRemaining().asBigDecimal());
      lUdr.addBigDecimalValue("Reserved", getReserved().asBigDecimal());

      return lUdr;
   }

   /**
    * Rebuilds the field map column by column from the given row, so the set of columns known to
    * the instance is fixed by this list.
    */
   private void updateStructure(UdrStruct aoRes) {
      // A fresh map drops any values held from an earlier structure before the columns are copied
      // in.
      elements = new HashMap();

      putInteger("LotId", aoRes);
      putInteger("ProductId", aoRes);
      putInteger("StoreId", aoRes);
      putInteger("PosId", aoRes);
      putInteger("ReceiptItemId", aoRes);
      putInteger("ReceiptId", aoRes);
      putInteger("Status", aoRes);
      putDateTime("Date", aoRes);
      putString("DocNr", aoRes);
      putString("LotNr", aoRes);
      putDate("ExpireDate", aoRes, true);
      putDate("ProductionDate", aoRes, true);
      putString("ProductionNr", aoRes);
      putDecimal("PurchasePrice", aoRes);
      putDecimal("VatRate", aoRes);
      putDecimal("Quantity", aoRes);
      putDecimal("Remaining", aoRes);
      putDecimal("Reserved", aoRes);
      putDateTime("LastUpdate", aoRes);
      putString("ExternalId", aoRes, true);

      // Marks the instance as changed after loading, including when it was built from a database
      // row.
      super.setChangeFlag();
   }

   /**
    * Saves the instance: with lbReadIfExists it first checks whether the LotId row exists and
    * updates it or inserts a new one, and without it always inserts. After an insert the key
    * generated by the database is written back into LotId.
    */
   public void store(boolean lbReadIfExists, ISqlDbResource osSqlDbResource, boolean lbClose) throws ESqlDbException {
      try {
         // -1 is a marker meaning no insert happened, so an update leaves LotId as it was.
         int liLotId = -1;

         if (lbReadIfExists) {
            ArrayList llParams = prepareParams(true);

            String lsSql = "select LotId from " + tableName + " where LotId = :dLotId";

            // The existence check reuses the same parameter list as the update that may follow,
            // bound to the current LotId.
            boolean lbExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(osSqlDbResource, lsSql, llParams, null, false) != null;

            if (lbExists) {
               lsSql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
               TSqlDbNamedFactory.write(osSqlDbResource, lsSql, llParams, "", false);
            } else {
               lsSql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
               // write runs the resource's last-added-id query after the insert and returns that
               // key.
               liLotId = TSqlDbNamedFactory.write(osSqlDbResource, lsSql, prepareParams(false), osSqlDbResource.getLastAddedIdSql(), false);
            }
         } else {
            String lsSql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
            liLotId = TSqlDbNamedFactory.write(osSqlDbResource, lsSql, prepareParams(false), osSqlDbResource.getLastAddedIdSql(), false);
         }

         // Cleared only after the write succeeded; if it throws, the instance stays marked as
         // changed.
         super.clearChangeFlag();

         if (liLotId != -1) setLotId(liLotId);

      } finally {
         if (lbClose) osSqlDbResource.release();
      }
   }

   /**
    * Updates the row keyed by the current LotId without checking that it exists, then clears the
    * change flag.
    */
   public void update(ISqlDbResource osSqlDbResource, boolean lbClose) throws ESqlDbException {
      try {
         ArrayList llParams = prepareParams(true);
         TSqlDbNamedFactory.write(osSqlDbResource, prepareUpdateSql(true, tableName, idFlds, tsFlds), llParams, "", false);

         super.clearChangeFlag();

      } finally {
         if (lbClose) osSqlDbResource.release();
      }
   }

   /**
    * Copies the field map of this instance into a new instance built with the no-argument
    * constructor, replacing its empty values.
    */
   @Override
   public Object clone() {
      Pos72LotStore loNew = new Pos72LotStore();
      super.copyTo(loNew.elements);
      return loNew;
   }
   
   /**
    * Returns true only when the lot's PosId, ReceiptId and ReceiptItemId all equal the values
    * decoded from the two identifiers, e.g. a lot with 3, 17, 2 against a receipt id decoding to
    * [3, 17] and an item id decoding to 2. A null ReceiptId or ReceiptItemId gives false.
    */
   public static boolean sprawdzCzyLotStoreZalozonyPrzezLotClear(Pos72LotStore aIUdrStruct, UdrIdentifier aUdrIdentifierReceiptId, UdrIdentifier aUdrIdentifierReceiptItemId, IUdrIdFactory aIUdrIdFactory) throws UdrException {
      Pos72LotStore loLot = aIUdrStruct;
      
      if(loLot.getPosId() != aIUdrIdFactory.getIntTabFromId(aUdrIdentifierReceiptId)[0]){
         return false;
      }
      // Comparing an Integer with an int unboxes the Integer, so values are compared rather than
      // references; the null check first keeps that unboxing from being reached with null.
      if(loLot.getReceiptId() == null || loLot.getReceiptId() != aIUdrIdFactory.getIntTabFromId(aUdrIdentifierReceiptId)[1]){
         return false;
      }
      if(loLot.getReceiptItemId() == null || loLot.getReceiptItemId() != aIUdrIdFactory.getIntFromId(aUdrIdentifierReceiptItemId)){
         return false;
      }
            
      return true;
   }
}
