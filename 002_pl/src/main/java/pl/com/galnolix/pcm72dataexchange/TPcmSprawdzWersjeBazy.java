/*
 * Runs a fixed sequence of per-entity database checks against one resource. Some entity classes
 * are called through checkOptionalFields and the rest through sprawdzWersjeBazy. Every call
 * receives the same dbres and false as its second argument. The calls run strictly one after
 * another, and nothing is returned or collected between them.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.pcm72db.Pcm72Artykul;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokBon;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72DokKurs;
import pl.com.galnolix.pcm72db.Pcm72EKopiaRapFiskalny;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72HarmCykl;
import pl.com.galnolix.pcm72db.Pcm72HarmHarm;
import pl.com.galnolix.pcm72db.Pcm72KasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Kraj;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72LogOperation;
import pl.com.galnolix.pcm72db.Pcm72LogTypeDef;
import pl.com.galnolix.pcm72db.Pcm72LogValChangeNum;
import pl.com.galnolix.pcm72db.Pcm72LogValChangeTxt;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaPar;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozPar;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepOplata;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72TypOs;
import pl.com.galnolix.pcm72db.Pcm72Vat;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72Zgoda;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Holds no state: the single static method is the whole entry point, so a caller needs only an
 * open database resource to run every check.
 */
public class TPcmSprawdzWersjeBazy {
    /**
     * Metoda sprawdza wersję struktury bazy danych
     * i dokonuje niezbędnych modyfikacji w bazie danych
     */
     public static void sprawdzWersjeBazyPcm(ISqlDbResource dbres){
         // The method declares no checked exceptions, so any failure can leave only as an
         // unchecked exception. Such a failure stops the sequence, and the later entities in the
         // list are then not checked.
         Pcm72Towar.checkOptionalFields(dbres,false);
         Pcm72Vat.checkOptionalFields(dbres,false);
         Pcm72KodDod.checkOptionalFields(dbres,false);
         Pcm72SklepTowKod.checkOptionalFields(dbres,false);
         Pcm72Asort.checkOptionalFields(dbres,false);
         // From here calls to sprawdzWersjeBazy are mixed with calls to checkOptionalFields. To
         // cover another entity, insert its call at the wanted point, passing the same resource
         // and false like its neighbours.
         Pcm72RegulaSklep.sprawdzWersjeBazy(dbres,false);
         Pcm72RegulaDok.sprawdzWersjeBazy(dbres, false);
         Pcm72RegulaPozDok.sprawdzWersjeBazy(dbres, false);
         Pcm72RegulaPozDokSzczeg.sprawdzWersjeBazy(dbres, false);
         Pcm72TekstPoz.sprawdzWersjeBazy(dbres,false);
         Pcm72LogTypeDef.sprawdzWersjeBazy(dbres,false);
         Pcm72LogOperation.sprawdzWersjeBazy(dbres,false);
         Pcm72LogValChangeNum.sprawdzWersjeBazy(dbres,false);
         Pcm72LogValChangeTxt.sprawdzWersjeBazy(dbres,false);
         Pcm72DokBon.sprawdzWersjeBazy(dbres, false);
         // These two entities use checkOptionalFields in the middle of a run of sprawdzWersjeBazy
         // calls. The helper must match whatever the entity class itself provides.
         Pcm72Kontrahent.checkOptionalFields(dbres,false);
         Pcm72Dok.checkOptionalFields(dbres,false);
         Pcm72RegulaPozPar.sprawdzWersjeBazy(dbres, false);
         Pcm72RegulaPozParSzczeg.sprawdzWersjeBazy(dbres, false);
         Pcm72RegulaPar.sprawdzWersjeBazy(dbres, false);
         Pcm72FormaPlatnPos7.sprawdzWersjeBazy(dbres, false);
         Pcm72KasaFormaPlatn.sprawdzWersjeBazy(dbres, false);
         Pcm72EKopiaRapFiskalny.sprawdzWersjeBazy(dbres, false);
         Pcm72TowarSkladnika.sprawdzWersjeBazy(dbres, false);
         Pcm72SkladnikWzorca.sprawdzWersjeBazy(dbres, false);
         // Three consecutive checkOptionalFields calls, placed between the rule-related checks
         // above and the consent-related checks below.
         Pcm72Kraj.checkOptionalFields(dbres,false);
         Pcm72PrtMag.checkOptionalFields(dbres,false);
         Pcm72DokKurs.checkOptionalFields(dbres,false);
         Pcm72RegulaAsort.sprawdzWersjeBazy(dbres, false); 
         Pcm72Zgoda.sprawdzWersjeBazy(dbres, false);
         Pcm72TypOs.sprawdzWersjeBazy(dbres, false);
         Pcm72KthTypOs.sprawdzWersjeBazy(dbres, false);
         Pcm72ZdarzOs.sprawdzWersjeBazy(dbres, false);
         Pcm72StanZgody.sprawdzWersjeBazy(dbres, false);
         // Another pair of checkOptionalFields calls, again placed inside the run of
         // sprawdzWersjeBazy calls around them.
         Pcm72Artykul.checkOptionalFields(dbres,false);
         Pcm72SklepArtykul.checkOptionalFields(dbres,false);
         Pcm72RegulaKod.sprawdzWersjeBazy(dbres, false);
         Pcm72Oplata.sprawdzWersjeBazy(dbres, false);
         Pcm72SklepOplata.sprawdzWersjeBazy(dbres, false);
         Pcm72DokKontoBankowe.checkOptionalFields(dbres,false);
         // The last two checks in the sequence; anything appended after them runs after every
         // other entity has been checked.
         Pcm72HarmHarm.sprawdzWersjeBazy(dbres, false);
         Pcm72HarmCykl.sprawdzWersjeBazy(dbres, false);
     }
}
