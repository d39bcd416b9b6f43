/*
 * Flags inactive products of a base price list for withdrawal in TowDoLikwidacji, and later stamps
 * those flags with an archive id, using SQL Server native statements on the session's
 * EntityManager. TowDoLikwidacji_Prepare refreshes or inserts the flags with CennikArchId -1 and
 * then reactivates the products. TowDoLikwidacji_Update replaces -1 with a real archive id once
 * the products are active.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.TJPASession;

public class TCennikPodstTools_Likwidacja {
    
    /**
     * Selects one user's CennikPodstTow rows of cennikId that have Aktywny = 0, poprzAktywny 1 or
     * NULL, and a CennikPodstPozEXT row whose Stan is not 0; all three steps use this filter.
     * sql_date is taken as yyyy-mm-dd: its dashes are stripped to give yyyymmdd, the form that SQL
     * Server style 112 reads. A mode other than 0, 1 or 2 skips the activation step.
     */
    public static void TowDoLikwidacji_Prepare(TJPASession se, String sql_date, Long userId, Long cennikId, Long CennikArchId, int mode)
    {
           
            // Existing flags for the selected products get a new creation time and CennikArchId
            // -1, which drops any earlier archive id so the next Update can stamp them again.
            se.getEntityManager().createNativeQuery(
                    "UPDATE l "+
                    "SET "+
                    " l.DataUtworzenia = GETDATE() "+
                    ", l.CennikArchId =  (-1) "+
                    "FROM CennikPodstTow as t "+
                    "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "+
                    "JOIN TowDoLikwidacji as l ON l.TowId = t.TowId AND l.SklepId = p.SklepId "+
                    "Where "+
                    " t.Aktywny = 0 "+
                    " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "+
                    " AND p.Stan!=0 "+
                    " AND l.TowId = t.TowId "+
                    " AND l.SklepId = t.SklepId AND t.CennikPodstId = " + cennikId + " AND t.uzId = " + userId
                    ).executeUpdate();
            
            
            
            // NOT EXISTS inserts only those TowId and SklepId pairs that have no flag yet, so no
            // pair gets a second row from this statement; the other pairs were refreshed by the
            // statement above.
            se.getEntityManager().createNativeQuery(
                    "INSERT INTO TowDoLikwidacji"+
                    " (TowDoLikwidacji.TowId"+
                    " , TowDoLikwidacji.DataUtworzenia "+ 
                    " , TowDoLikwidacji.SklepId"+
                    " , TowDoLikwidacji.CennikArchId) "+ 
                    " SELECT t.TowId"+
                    " , GETDATE()"+ 
                    " ,  t.SklepId"+
                    " ,  (-1) "+
                    " FROM CennikPodstTow as t "+
                    " JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "+
                    " Where "+
                    " t.Aktywny = 0 "+
                    " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "+
                    " AND NOT EXISTS (SELECT * FROM TowDoLikwidacji WHERE TowDoLikwidacji.TowId = t.TowId AND TowDoLikwidacji.SklepId = t.SklepId) "+
                    " AND p.Stan!=0 "+
                    " AND t.CennikPodstId = " + cennikId + " AND t.uzId = " + userId 
                    ).executeUpdate();
            
            // This step must run last. It sets Aktywny to 1, and because all steps share the
            // Aktywny = 0 filter, the flag statements would find nothing if they ran after it.
            if(mode == 1)
            {
                // Mode 1 also sets BlokZmian to 1, besides StatusZam 3 and the date.
                se.getEntityManager().createNativeQuery(
                    "UPDATE t SET t.Aktywny = 1 , t.BlokZmian = 1, t.StatusZam = 3 , t.DoKiedyPrzyjecie = convert(datetime,?1,112) "+ 
                    " FROM CennikPodstTow as t JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "+
                    " WHERE "+
                    " t.Aktywny = 0 "+
                    " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "+
                    " AND p.Stan != 0 "+
                    " AND t.CennikPodstId = " + cennikId + " AND t.uzId =  " + userId
                    ).setParameter(1, sql_date.replace("-", "")).executeUpdate();
            }
            else if(mode == 2)
            {
                    // Mode 2 sets StatusZam 3 and the date but leaves BlokZmian unchanged.
                    se.getEntityManager().createNativeQuery(
                    "UPDATE t SET t.Aktywny = 1 , t.StatusZam = 3 , t.DoKiedyPrzyjecie = convert(datetime,?1,112) "+ 
                    " FROM CennikPodstTow as t JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "+
                    " WHERE "+
                    " t.Aktywny = 0 "+
                    " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "+
                    " AND p.Stan != 0 "+
                    " AND t.CennikPodstId = " + cennikId + " AND t.uzId =  " + userId
                    ).setParameter(1, sql_date.replace("-", "")).executeUpdate();
            }
            else if(mode == 0)
            {
                    // Mode 0 keeps StatusZam and DoKiedyPrzyjecie where StatusZam is NULL. Both
                    // CASE tests read the row as it was before the update, so the second test
                    // still sees the old StatusZam, not the 3 just assigned.
                    se.getEntityManager().createNativeQuery(
                    "UPDATE t SET t.Aktywny = 1, t.StatusZam = case when t.StatusZam is null then t.StatusZam else 3 end," +
                    "t.DoKiedyPrzyjecie = case when t.StatusZam is null then t.DoKiedyPrzyjecie else convert(datetime,?1,112) end"+ 
                    " FROM CennikPodstTow as t JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "+
                    " WHERE "+
                    " t.Aktywny = 0 "+
                    " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "+
                    " AND p.Stan != 0 "+
                    " AND t.CennikPodstId = " + cennikId + " AND t.uzId =  " + userId
                    ).setParameter(1, sql_date.replace("-", "")).executeUpdate();
            }
    }
    
        /**
         * Stamps CennikArchId on flags still at -1 whose product in cennikId now has Aktywny 1 or
         * NULL, which includes the products Prepare reactivated. The filter has no uzId condition,
         * so the flags of every user's rows in the list are stamped.
         */
        public static void TowDoLikwidacji_Update(TJPASession se, String sql_date, Long userId, Long cennikId, Long CennikArchId)
        {
            se.getEntityManager().createNativeQuery(
                    "UPDATE l "+
                    "SET l.CennikArchId = " +  CennikArchId + 
                    " FROM CennikPodstTow as t "+
                    "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "+
                    "JOIN TowDoLikwidacji as l ON l.TowId = t.TowId AND l.SklepId = p.SklepId "+
                    "Where "+
                    " (t.Aktywny = 1 OR t.Aktywny is NULL) "+
                    " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "+
                    " AND l.CennikArchId = (-1)"+
                    " AND p.Stan!=0 "+
                    " AND t.CennikPodstId = " + cennikId
                    ).executeUpdate();
    }
    
}
