/*
 * Maps a LotStoreParam row, one string value attached to a lot and keyed by the pair LotId and
 * ParamType, onto the SqlDbTable field map. wczytajWgLotId loads all parameters of a lot, building
 * each instance from a UdrStruct through updateStructure, and store saves one parameter by
 * updating the row when the key pair already exists and inserting it otherwise.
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
import pl.com.galnolix.udr.UdrStruct;

public class Pos72LotStoreParam extends SqlDbTable implements Cloneable {

   /**
    * Both date-field lists are empty, so the SQL builders get no extra columns beyond the mapped
    * ones.
    */
   private String[] getdateFlds = new String[] {  };
   private String[] getdateFldsUpdate = new String[] {  };

   /**
    * The key is composite, so existence checks and updates match on both LotId and ParamType.
    */
   private String[] idFlds = {"LotId", "ParamType"};

   private String tblName = "LotStoreParam";
   
   public Pos72LotStoreParam() {
      super();
      updateStructure( new TBasicUdrStruct() );
   }

   public Pos72LotStoreParam(UdrStruct aoRes) {
     super();
     updateStructure( aoRes ); 
   }
   
   /**
    * Fills all three columns at once; the instance ends up marked changed, ready for store.
    */
   public Pos72LotStoreParam (Integer aiLotId, Integer aiParamType, String  aoParamValue) {
      super();
      
      updateStructure( new TBasicUdrStruct() );

      setLotId(aiLotId);
      setParamType(aiParamType);
      setParamValue(aoParamValue);
      super.setChangeFlag();
   }
   
   public void setLotId(Integer aiLotId) {
      setInteger("LotId", aiLotId);
   }

   public Integer getLotId() {
      return getInteger("LotId");
   }

   public void setParamType(Integer aiParamType) {
      setInteger("ParamType", aiParamType);
   }

   public Integer getParamType() {
      return getInteger("ParamType");
   }

   public void setParamValue(String  aoParamValue) {
      setString("ParamValue", aoParamValue);
   }

   public String  getParamValue() {
      return getString("ParamValue");
   }
   
   private void updateStructure(UdrStruct aoRes) {
      elements = new HashMap();

      putInteger("LotId", aoRes);
      putInteger("ParamType", aoRes);
      putString("ParamValue", aoRes);
 
      super.setChangeFlag();
   }

   /**
    * Collects every parameter row of one lot in database order; a lot with no parameters yields an
    * empty list, not null.
    */
   public static ArrayList<Pos72LotStoreParam> wczytajWgLotId(ISqlDbResource osSqlDbResource, int aiLotId, boolean lbClose) throws Exception {
      ArrayList<Pos72LotStoreParam> loRet = new ArrayList<>();

      UdrClosableIterator lUdrClosableIterator = null;

      try {
         String lsSql = "select * from LotStoreParam where LotId = :dLotId";

         ArrayList llParams = TSqlDbNamedFactory.createEmptyParamList();
         llParams.add(TSqlDbNamedFactory.createParam("dLotId", aiLotId));

         lUdrClosableIterator = TSqlDbNamedFactory.readIteratorWithRowConv(osSqlDbResource, lsSql, llParams, null, false);

         while( lUdrClosableIterator.next() ) {
            Pos72LotStoreParam lIUdrStruct = new Pos72LotStoreParam( lUdrClosableIterator.getCurrentValue() );
            loRet.add(lIUdrStruct);
         }

      } catch (Throwable loEx) {
         // Any Throwable, including failures while building instances, is rethrown as an Exception
         // with the same message and cause.
         throw new Exception(loEx.getMessage(), loEx);
      } finally {
         if (lUdrClosableIterator != null) lUdrClosableIterator.close();
         if (lbClose) osSqlDbResource.release();
      }

      return loRet;
   }
   
   /**
    * Unlike Pos72LotStore.store, no generated key is read back, because the key columns are
    * supplied by the caller.
    */
   public void store(boolean lbReadIfExists, ISqlDbResource osSqlDbResource, boolean lbClose) throws ESqlDbException {
      try {

         if (lbReadIfExists) {
            ArrayList llParams = prepareParams(true);

            String lsSql = "select LotId from " + tblName + " where LotId = :dLotId and ParamType = :dParamType";

            
            // With a null LotId the lookup is skipped and the record is treated as new, so the
            // insert branch runs.
            boolean  lbRecordExists = (getLotId() == null ? false : TSqlDbNamedFactory.readStructOrNullWithRowConv(osSqlDbResource, lsSql, llParams, null, false) != null);
           

            if (lbRecordExists) {
               lsSql = prepareUpdateSql(true, tblName, idFlds, getdateFldsUpdate);

               TSqlDbNamedFactory.write(osSqlDbResource, lsSql, llParams, "", false);
            } else {
               lsSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);

               // An empty last-id query is passed since no generated key is needed.
               TSqlDbNamedFactory.write(osSqlDbResource, lsSql, prepareParams(false), "", false);
            }

         } else {
            String lsSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);

            TSqlDbNamedFactory.write(osSqlDbResource, lsSql, prepareParams(false), "", false);
         }

         super.clearChangeFlag();

      } finally {
         if (lbClose) osSqlDbResource.release();
      }
   }

   /**
    * Copies this instance's field map into a fresh instance made with the no-argument constructor.
    */
   @Override
   public Object clone() {
      Pos72LotStoreParam loNew = new Pos72LotStoreParam();
      super.copyTo(loNew.elements);
      return loNew;
    }
   
}
