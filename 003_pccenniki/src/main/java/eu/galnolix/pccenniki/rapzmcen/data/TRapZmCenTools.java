/*
 * Keeps RapZmCen in step with pricelist events. Each static handler runs one native statement
 * through the given session: rows are inserted when a pricelist is confirmed or submitted, deleted
 * on cancel, and re-dated on finish.
 */
package eu.galnolix.pccenniki.rapzmcen.data;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TCennik;

public class TRapZmCenTools {
    
    /**
     * Copies every product line of the confirmed archive pricelist with typCennika 1. The NOT
     * EXISTS on shop, product, user and date skips rows already reported, and archive id 1 is
     * never copied. With no column list, the select order must follow the table's column order.
     */
    private static final String NSQL_INSERT_FOR_SUBMIT_BY_USER =" INSERT INTO RapZmCen\r\n " +
" \r\n" +
" SELECT p.sklepId,p.towId,h.uzId,h.Utworzony,h.cennikPodstId,h.Opis,p.narzCenaZak,p.narzCenaDet\r\n" +
"  ,p.narzCenaHurt,p.narzCenaNoc,p.narzCenaDod,1,p.stawka\r\n" +
"  FROM CennikArchTow p JOIN CennikArch h ON (p.CennikPodstId = h.cennikPodstId AND h.CennikPodstId <> 1)\r\n" +
"  AND h.cennikPodstId = ?1  where not exists (select * from RapZmCen r where r.sklepId = p.sklepId and r.towid = p.towId and r.uzId = h.uzId and r.data = h.utworzony)";

 /**
  * Copies every shop-product pair of the timed pricelist with typCennika 0. It inserts only while
  * the status is 4 or 5 and Wycofany is null; otherwise nothing is added.
  */
 private static final String NSQL_INSERT_FOR_SUBMIT_CZASOWY = 
" INSERT INTO RapZmCen\r\n" +
" SELECT s.sklepId,t.towId,h.uzId,h.Utworzony,h.cennikId,h.Nazwa,t.cenaEw,t.cenaDet,t.cenaHurt,t.cenaNoc,t.cenaDod,0,t.stawka\r\n" +
"FROM Cennik h JOIN CennikSklep s ON(s.CennikId = h.CennikId) JOIN CennikTowar t ON (t.CennikId = h.CennikId)\r\n" +
"WHERE h.status IN(4,5) AND h.Wycofany IS NULL AND h.cennikId = ?1 \r\n";
 
 private static final String NSQL_DELETE_BY_CENNIK_CZASOWY = 
" DELETE FROM RapZmCen WHERE cennikId = ?1";
 
 /**
  * Sets the date of every row of the pricelist to its modification time, taken from
  * cennik.getModyfikowany().
  */
 private static final String NSQL_UPDATE_BY_CENNIK_CZASOWY_FINISH = 
" UPDATE RapZmCen SET data = ?1 WHERE cennikId = ?2 ";
   
    
    
    public static void handleCennikConfirmation(TJPASession session, Long cennikId) {
        session.executeNativeQuery(NSQL_INSERT_FOR_SUBMIT_BY_USER, new Object[]{cennikId});
    }
    
    public static void handleSubmitCzasowy(TJPASession session, TCennik cennik){
        session.executeNativeQuery(NSQL_INSERT_FOR_SUBMIT_CZASOWY, new Object[]{cennik.getCennikId()});
    }
    
    public static void handleCancelCzasowy(TJPASession session, TCennik cennik){
        session.executeNativeQuery(NSQL_DELETE_BY_CENNIK_CZASOWY, new Object[]{cennik.getCennikId()});
    }
    
    public static void handleFinishCzasowy(TJPASession session, TCennik cennik){
        session.executeNativeQuery(NSQL_UPDATE_BY_CENNIK_CZASOWY_FINISH, new Object[]{cennik.getModyfikowany(), cennik.getCennikId()});
    }
    
}
