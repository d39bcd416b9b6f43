/*
 * Stores and reads links in table Zaleznosc between a document (DokId) and its previous document
 * (PoprzedniDokId), using positional ? parameters through TSqlDbFactory. writeZaleznosc inserts
 * one link, deleteZaleznosc removes every link of a document, and readPoprzedniDokId returns the
 * highest linked previous id or null.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmZaleznosc  {
    
    /**
     * Returns whatever write returns; an empty key name is passed because no generated key is
     * requested. The finally block releases the resource when aCloseResource is true, also after a
     * failed insert.
     */
    public static int writeZaleznosc(int aDokId, int aPoprzedniDokId, ISqlDbResource aDbResource, boolean aCloseResource) throws UdrException, ESqlDbException {
        int result = -1;
        try {
            ArrayList paramList = TSqlDbFactory.createEmptyParamList();
            paramList.add(TSqlDbFactory.createParam(1, aDokId));
            paramList.add(TSqlDbFactory.createParam(2, aPoprzedniDokId));

            return TSqlDbFactory.write(aDbResource, insert(), paramList, "", false);
        } finally {
            if (aCloseResource == true) {
                aDbResource.release();
            }
        }
    }

    private static String insert() {
        return "\n"
                + " Insert Into Zaleznosc(dokid,poprzednidokid) "
                + " Values(?,?) \n";
    }
    
     private static String delete() {
        return  "DELETE FROM Zaleznosc WHERE "
                + " DokId= ? "; 
                
    }
    
    /**
     * MAX collapses several links of one document into the highest PoprzedniDokId; with no
     * matching rows it still yields one row whose value is NULL.
     */
    private static String readByDokid() {
        return  "SELECT MAX(PoprzedniDokId) as Id FROM Zaleznosc WHERE "
                + " DokId= ?"; 
                
    }
    public static void deleteZaleznosc(int aDokId, ISqlDbResource aDbResource, boolean aCloseResource) throws UdrException, ESqlDbException {
        ArrayList paramList = TSqlDbFactory.createEmptyParamList();
        paramList.add(TSqlDbFactory.createParam(1, aDokId));
        TSqlDbFactory.write(aDbResource, delete(), paramList, "", aCloseResource);
        
    }
    
     /**
      * The iterator is closed in the inner finally before the outer finally may release the
      * resource, and a UdrException is rethrown as ESqlDbException.
      */
     public static Integer readPoprzedniDokId(int aDokId,ISqlDbResource aDbResource, boolean aCloseResource) throws ESqlDbException {
        ArrayList paramList = TSqlDbFactory.createEmptyParamList();
         paramList.add(TSqlDbFactory.createParam(1, aDokId));
         try {
             UdrRowConverter conv = TSqlDbFactory.createOneIntUdrRowConverter("id","id");
             UdrClosableIterator itr = TSqlDbFactory.readIteratorWithRowConv(aDbResource, readByDokid(), paramList,conv, false);
             try {
             Integer id = null;
             // The loop stops at the first non-null id; with no link the single MAX row gives
             // null, so null is returned.
             while(itr.next() && id== null){
                UdrStruct PoprzedniDokument = itr.getCurrentValue();
                id = PoprzedniDokument.getFieldIntegerValue("id");
             }
              return id;
             } finally {
                itr.close();
             }
         } catch(UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
         } finally {
            if (aCloseResource == true) {
                aDbResource.release();
            }
        } 
        
   
    }
    
}
