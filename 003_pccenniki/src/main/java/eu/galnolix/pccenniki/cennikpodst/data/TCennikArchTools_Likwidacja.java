/*
 * Carries a price list activation through to goods marked for liquidation, with native SQL run on
 * the session's entity manager. Each statement in TowDoLikwidacji_Prepare joins CennikPodstTow,
 * CennikPodstPozEXT and CennikArchTow and keeps rows with an inactive archive entry, a previous
 * state that is active or NULL, non-zero stock and the given price list, archive list and user.
 * Depending on mode it updates goods status and notes. It then always stamps existing
 * TowDoLikwidacji rows with the current time and CennikArchId (-1), and inserts missing shop and
 * product pairs the same way. TowDoLikwidacji_Update later replaces that (-1) with the archive id
 * on rows whose archive entry is active or NULL.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.TJPASession;

/**
 * Klasa implementująca funkcje narzędziowe do obsługi likwidacji towaru
 *
 */
public class TCennikArchTools_Likwidacja {

   /**
    * Przygotowuje likwidację w trakcię aktywowania cennika oraz Dezaktywuje towary do likwidacji
    * 
    */
   public static void TowDoLikwidacji_Prepare(TJPASession se,String sql_date,Long userId,Long cennikId,Long cennikArchId,int mode) {

      // Dezaktywuje towary do likwidacji dla wybranych towarów w cenniku
      if (mode == 1 || mode == 2) {
         // Runs for modes 1 and 2 only and sets StatusZam to 3 on each matching Towar row, using
         // the same filter that every later statement repeats.
         se.getEntityManager().createNativeQuery(
                 "UPDATE Towar SET Towar.StatusZam = 3 "
                 + "  FROM CennikPodstTow as t "
                 + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "
                 + "JOIN Towar as tow ON tow.TowId = t.TowId "
                 + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId "
                 + "WHERE " + " arch.Aktywny = 0 AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "
                 + " AND p.Stan != 0 "
                 + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId =  " + userId).executeUpdate();
      }

      // Ustawia datę z zatwierdzenia cennika
      if (mode != 0) {
      // Runs for every mode except 0. sql_date must hold at least ten characters in the form
      // YYYY-MM-DD, or substring throws StringIndexOutOfBoundsException. Characters 0-3, 5-6 and
      // 8-9 are joined, so YYYY-MM-DD becomes YYYYMMDD. This statement overwrites Tekst in notes
      // that already exist with Kolejnosc 137.
      se.getEntityManager().createNativeQuery("UPDATE n "
              + "SET n.Tekst = "
              + "" + sql_date.substring(0, 4) + sql_date.substring(5, 7) + sql_date.substring(8, 10) + ""
              + "  FROM CennikPodstTow as t "
              + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "
              + "JOIN Notatki as n ON n.TowId = t.TowId  "
              + "JOIN CennikArchTow arch ON  arch.sklepId = t.sklepId AND arch.towId = t.towId  "
              + "WHERE "
              + " arch.Aktywny = 0 AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) " + " AND p.Stan!=0 "
              + " AND n.Kolejnosc = 137"
              + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId =  " + userId).executeUpdate();
      // Adds a note with Kolejnosc 137 and the same compact date only for goods that have no such
      // note yet. Together with the update above, each matching product ends with its note set to
      // this date. DISTINCT keeps one row per TowId when a product matches in several shops.
      se.getEntityManager().createNativeQuery(
              "INSERT INTO Notatki (n.TowId , n.Kolejnosc , n.Tekst, n.KoniecLinii )  "
              + " SELECT DISTINCT t.TowId , 137 , '" + sql_date.substring(0, 4) + sql_date.substring(5, 7) + sql_date.substring(8, 10) + "' , 0 "
              + " FROM CennikPodstTow as t "
              + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "
              + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId  WHERE "
              + " arch.Aktywny = 0 AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "
              + " AND p.Stan!=0 "
              + " AND NOT EXISTS (SELECT * FROM Notatki as n WHERE n.Kolejnosc = 137 AND n.TowId = t.TowId) "
              + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId =  " + userId + " ").executeUpdate();
      }
      //Ustawia datę utworzenia i usuwa powiazanie z cennikiem
      se.getEntityManager().createNativeQuery("UPDATE l" + " SET "
              + " l.DataUtworzenia = GETDATE() , "
              + "l.CennikArchId =  (-1) "
              + "FROM CennikPodstTow as t "
              + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "
              + "JOIN TowDoLikwidacji as l ON l.TowId = t.TowId AND l.SklepId = p.SklepId  "
              + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId  "
              + "Where " + " arch.Aktywny = 0 "
              + " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) " + " AND p.Stan!=0 "
              + " AND l.TowId = t.TowId "
              + " AND l.SklepId = t.SklepId" + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId = " + userId).executeUpdate();

      //Tworzy pozycje w tabeli TowDoLikwidacji
      se.getEntityManager().createNativeQuery(
              "INSERT INTO TowDoLikwidacji (TowDoLikwidacji.TowId , TowDoLikwidacji.DataUtworzenia  , TowDoLikwidacji.SklepId , TowDoLikwidacji.CennikArchId) "
              + " SELECT t.TowId , GETDATE() ,  t.SklepId ,  (-1) "
              + " FROM CennikPodstTow as t "
              + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId  "
              + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId  "
              + "Where " + " arch.Aktywny = 0 " + " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "
              + " AND NOT EXISTS (SELECT * FROM TowDoLikwidacji WHERE TowDoLikwidacji.TowId = t.TowId AND TowDoLikwidacji.SklepId = t.SklepId) "
              + " AND p.Stan!=0 " + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId = " + userId).executeUpdate();

      //Zmienia aktywne w cenniku
      if (mode == 1) {
         // Must run last, because every earlier statement requires arch.Aktywny = 0; activating
         // first would leave them matching nothing. Mode 1 also sets BlokZmian, modes 2 and 0 set
         // only Aktywny, and any other mode value leaves the archive rows inactive.
         se.getEntityManager().createNativeQuery("UPDATE arch "
                 + "SET arch.Aktywny = 1 , arch.BlokZmian = 1 "
                 + " FROM CennikPodstTow as t "
                 + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId  "
                 + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId  "
                 + "WHERE " + " arch.Aktywny = 0 " + " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "
                 + " AND p.Stan != 0 " + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId =  " + userId).executeUpdate();
      } else if (mode == 2 || mode == 0) {
         // Uses the same selection as the mode 1 branch but leaves out BlokZmian, so modes 2 and 0
         // keep the change lock as it was.
         se.getEntityManager().createNativeQuery("UPDATE arch "
                 + "SET arch.Aktywny = 1 "
                 + " FROM CennikPodstTow as t "
                 + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId  "
                 + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId  " + "WHERE "
                 + " arch.Aktywny = 0 " + " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) "
                 + " AND p.Stan != 0 " + " AND t.CennikPodstId = " + cennikId + " AND arch.CennikPodstId = " + cennikArchId + " AND arch.uzId =  " + userId).executeUpdate();
      }
   }

   /**
    * Aktualizuje pole cennikArchId
    * 
    */
   public static void TowDoLikwidacji_Update(TJPASession se,String sql_date,Long userId,Long cennikId,Long cennikArchId) {

      //Przypisuje cennikArchId pozycjom oznaczonym jako (-1)
      se.getEntityManager().createNativeQuery("UPDATE l" + " SET l.CennikArchId = " + cennikArchId
              + " FROM CennikPodstTow as t "
              + "JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId "
              + "JOIN TowDoLikwidacji as l ON l.TowId = t.TowId AND l.SklepId = p.SklepId "
              + "JOIN CennikArchTow arch ON arch.sklepId = t.sklepId AND arch.towId = t.towId  "
              + "Where " + " (arch.Aktywny = 1 OR arch.Aktywny is NULL)"
              + " AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) " + " AND l.CennikArchId = (-1)" + " AND p.Stan!=0 "
              + " AND arch.CennikPodstId = " + cennikArchId + " AND t.CennikPodstId = " + cennikId).executeUpdate();

   }
}
