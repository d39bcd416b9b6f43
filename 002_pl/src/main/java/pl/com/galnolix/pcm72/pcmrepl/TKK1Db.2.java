package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepDokPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaDok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TKK1Db {

   private boolean locIsSklepObslugaKontLoj = false;

   private void zapiszDokPunktyLojZeSklepu(ISqlDbResource aResource, Pcm72SklepDok aPrevSklepDokument, 
           Pcm72SklepDok aSklepDokument, UdrStruct aData) throws Exception {
      // Punkty lojalnościowe na dokumencie
      
      ArrayList<Pcm72SklepDokPunkty> tmpDokPunkty = new ArrayList<Pcm72SklepDokPunkty>();
      // mapa tmpDol zawierająca poprzednie punkty lojalnościowe dokumentu; te nieprzesłane ponownie zostaną usunięte
      HashMap<String, Pcm72SklepDokPunkty> tmpDol = new HashMap<String, Pcm72SklepDokPunkty>();

      // A previous version of the document exists only on resend. Only then are stored points and
      // rules loaded, to compare them with the incoming data and remove what was not sent again.
      int tmpInfoOLojZeSklepu = aPrevSklepDokument != null ? 1 : 0;
      if (tmpInfoOLojZeSklepu != 0) {
         tmpDokPunkty = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(aResource, 
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);
      }

      boolean bInfoOLojUstawioneDlaCentr = false;
      INumber tmpSumaLojwsp = TNumbersFactory.ZERO;
      INumber tmpSumaLojwspCentr = TNumbersFactory.ZERO;

      int tmpLicznikRek;
      for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokPunkty.size(); tmpLicznikRek++) {
         Pcm72SklepDokPunkty tmpDokPunkt;
         tmpDokPunkt = tmpDokPunkty.get(tmpLicznikRek);

         tmpSumaLojwsp = tmpSumaLojwsp.add(tmpDokPunkt.getKwota());

         tmpDol.put(tmpDokPunkt.getIdAsHash(), tmpDokPunkt);

         if (tmpDokPunkt.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
            bInfoOLojUstawioneDlaCentr = true;
         }
      }

      // On type 8 resends, the points recorded for the central office are deleted. Their sum is
      // taken off the old total, so the later delta covers shop points only. The central sum is
      // then charged back separately at line 157.
      if (aSklepDokument.getTypDok() == 8 && tmpInfoOLojZeSklepu != 0) {
         for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokPunkty.size(); tmpLicznikRek++) {
            Pcm72SklepDokPunkty tmpDokPunkt;
            tmpDokPunkt = tmpDokPunkty.get(tmpLicznikRek);

            // Kwota punktów usuwanych dla centrali. O tę kwotę
            // zmniejszymy punkty kontrahenta.
            if (tmpDokPunkt.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
               tmpSumaLojwspCentr = tmpSumaLojwspCentr.add(tmpDokPunkt.getKwota());
            }
         }
         // usunięcie dla centrali
         Pcm72SklepDokPunkty.usunPunktyCentralne(aResource, 
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);
         bInfoOLojUstawioneDlaCentr = false;
         tmpSumaLojwsp = tmpSumaLojwsp.subtract(tmpSumaLojwspCentr);
      }

      // Shop points are replaced only when no central record remains for the document. Otherwise
      // the points, and the contractor balance, are left unchanged.
      if (!bInfoOLojUstawioneDlaCentr) { // Rekord dla centrali na dok nie istnieje

         INumber tmpSumaLojwspZeSklepu = TNumbersFactory.ZERO; // suma punktów łącznie

         if (aData.hasField("DokPunkty")) { // jest rekord punktów ze sklepu

            UdrTable tmpPunktyDok = aData.getFieldTableValue("DokPunkty");
            UdrStruct tmpUdr;
            for (tmpLicznikRek = 0; tmpLicznikRek < tmpPunktyDok.getCount(); tmpLicznikRek++) {
               tmpUdr = (UdrStruct) tmpPunktyDok.getValue(tmpLicznikRek);
               Pcm72SklepDokPunkty tmpRekDokPunkt = new Pcm72SklepDokPunkty(tmpUdr);

               tmpRekDokPunkt.setSklepId(aSklepDokument.getSklepId());
               tmpRekDokPunkt.setSklepDokId(aSklepDokument.getSklepDokId());
               tmpRekDokPunkt.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);

               // Zapis punktów, czy to istniejących już czy też nowych.
               tmpRekDokPunkt.store(true, aResource, false);

               //Usunie właściwy rekord z mapy;
               tmpDol.remove(tmpRekDokPunkt.getIdAsHash());

               // Zsumowanie nowych i istniejących punktów.
               tmpSumaLojwspZeSklepu = tmpSumaLojwspZeSklepu.add(tmpRekDokPunkt.getKwota());
            }
         }

         // Usunięcie niepotwierdzonych punktów z bazy.
         Iterator<Pcm72SklepDokPunkty> tmpIt = tmpDol.values().iterator();
         Pcm72SklepDokPunkty tmpRemDokPunkt;

         while (tmpIt.hasNext()) {
            tmpRemDokPunkt = tmpIt.next();

            Pcm72SklepDokPunkty.usun(aResource, tmpRemDokPunkt.getSklepId(), 
                    tmpRemDokPunkt.getSklepDokId(), tmpRemDokPunkt.getTyp(), 
                    tmpRemDokPunkt.getGdzie(), false);
         }

         if (!czyDataSprzedInicjacjiPunktow(aSklepDokument.getData())) {
            if (aSklepDokument.getSklepKontrId() != null) {
               if (czyDokMozeZmieniacPunktyLojalnosciowe(
                                aSklepDokument.getTypDok(), aSklepDokument.getOpcja3(), aSklepDokument.getOpcja1())) {

                  // Aktualizacja stanu punktów lojalnościowych u kontrahenta.
                  INumber tmpDeltaLojwsp = tmpSumaLojwspZeSklepu.subtract(tmpSumaLojwsp);

                  Integer tmpKontrId = Pcm72Kontrahent.checkBySklepKontrId(aResource, 
                           aSklepDokument.getSklepId(), aSklepDokument.getSklepKontrId(), false);
                  if (tmpKontrId != null) {

                     // For type 55 the delta is replaced by the negated net when the document is
                     // active, and the negated net of the previous active version is subtracted
                     // from it. For example, a net of 100 both times gives -100 - (-100) = 0. When
                     // only the new version is active, the delta is -100.
                     if (aSklepDokument.getTypDok() == 55) {

                        if (aData.getFieldIntegerValue("Aktywny") == 1) {
                           tmpDeltaLojwsp = aSklepDokument.getNetto().negate();
                        }

                        // Korekta o netto poprzedniej, aktywnej wersji dokumentu.
                        if ((aPrevSklepDokument != null) && (aPrevSklepDokument.getAktywny() == 1)) {
                           tmpDeltaLojwsp = tmpDeltaLojwsp.subtract(aPrevSklepDokument.getNetto().negate());
                        }
                     }

                     // czyDodawacPunktyLoj is only called when there is something to post.
                     if ((!tmpDeltaLojwsp.isZero()) || (!tmpSumaLojwspCentr.isZero())) {

                        boolean bDodacPunktyLoj = czyDodawacPunktyLoj(aResource, 
                                tmpKontrId, aSklepDokument.getData(), aSklepDokument.getParam3());

                        if (!tmpDeltaLojwsp.isZero()) {

                           // Depending on czyDodawacPunktyLoj, the change goes either into the
                           // current points or into the opening balance.
                           if (bDodacPunktyLoj) {
                              Pcm72Kontrahent.dodajPunkty(aResource, tmpKontrId, tmpDeltaLojwsp, false);
                           } else {
                              // Zmiana początkowego stanu punktów.
                              Pcm72Kontrahent.dodajStanPoczPunktow(aResource, tmpKontrId, tmpDeltaLojwsp, false);
                           }
                        }

                        if (!tmpSumaLojwspCentr.isZero()) {
                           // Korekta punktów lojalnościowych o punkty usunięte dla centrali.

                           INumber tmpPlus = tmpSumaLojwspCentr.negate();

                           if (bDodacPunktyLoj) {
                              Pcm72Kontrahent.dodajPunkty(aResource, tmpKontrId, tmpPlus, false);
                           } else {
                              Pcm72Kontrahent.dodajStanPoczPunktow(aResource, tmpKontrId, tmpPlus, false);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      //Reguły dokumentu
      //gdyż mogły wpłynąć na stan punktów kontrahenta
      if (aData.hasField("RegulaDok")
              && Pcm72SklepRegulaDok.isExistsTable()) {

         UdrStruct tmpUdr;
         Pcm72SklepRegulaDok tmpSklepRegulaDok;
         //mapa tmpDolPktRC zawierająca poprzednie reguły dokumentu
         HashMap<String, Pcm72SklepRegulaDok> tmpDolPktRC = new HashMap<String, Pcm72SklepRegulaDok>();
         ArrayList<Pcm72SklepRegulaDok> tmpDokRegulalPunktowe = null;
         INumber starePunktyRegula = TNumbersFactory.ZERO;
         if (tmpInfoOLojZeSklepu != 0) {
            tmpDokRegulalPunktowe = Pcm72SklepRegulaDok.wczytajDlaDok(aResource, 
                    aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);
            for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktowe.size(); tmpLicznikRek++) {
               tmpSklepRegulaDok = tmpDokRegulalPunktowe.get(tmpLicznikRek);
               // Rules are keyed by "SklepRegulaId:Kolejnosc", so the same rule can sit at several
               // positions.
               tmpDolPktRC.put(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                       + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()), tmpSklepRegulaDok);

               // Only rules on type 21 documents with Opcja3 == 1, or type 8 documents with Opcja1
               // == 4, count toward rule points. Old rules count only if their central rule has
               // type 10, which needs one database read per rule.
               if ((aSklepDokument.getTypDok() == 21 && aSklepDokument.getOpcja3() == 1)
                       || (aSklepDokument.getTypDok() == 8 && aSklepDokument.getOpcja1() == 4)) {
                  //suma punktów ze starych reguł centralnych typu 10
                  if (tmpSklepRegulaDok.getCentrRegulaId() != null) {
                     Pcm72Regula tmpWezReguleCentral = Pcm72Regula.odczytaj(aResource, tmpSklepRegulaDok.getCentrRegulaId().intValue(), false);
                     if (tmpWezReguleCentral.getTyp() == 10) {
                        starePunktyRegula = starePunktyRegula.add(tmpSklepRegulaDok.getWartosc());
                     }
                  }
               }

            }
         }

         UdrTable tmpDokRegulalPunktoweNowe = aData.getFieldTableValue("RegulaDok");
         INumber noweDanePktRC = TNumbersFactory.ZERO;
         for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktoweNowe.getCount(); tmpLicznikRek++) {
            tmpUdr = (UdrStruct) tmpDokRegulalPunktoweNowe.getValue(tmpLicznikRek);
            tmpSklepRegulaDok = new Pcm72SklepRegulaDok(tmpUdr);

            Integer tmpRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("RegulaId"));
            Integer tmpCentrRegulaId = null;
            if (tmpUdr.getFieldObjectValue("CentrRegulaId") != null) {
               tmpCentrRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("CentrRegulaId"));
            }
            Integer tmpKontoId = null;
            // KontoId is cleared first. It only gets an id when the shop account resolves to a
            // central account. SklepKontoId always keeps the shop's id.
            tmpSklepRegulaDok.setKontoId(tmpKontoId);

            if (tmpUdr.hasField("KontoId") && tmpUdr.getFieldObjectValue("KontoId") != null) {
               tmpKontoId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("KontoId"));

               //konwersja id konta ze sklepu na id w centrali
               Pcm72SklepKontoLoj tmpPcm72SklepKontoLoj;
               tmpPcm72SklepKontoLoj = Pcm72SklepKontoLoj.wczytajWgId(aResource, 
                       aSklepDokument.getSklepId(), tmpKontoId, false);
               if (tmpPcm72SklepKontoLoj != null)
                  tmpSklepRegulaDok.setKontoId(tmpPcm72SklepKontoLoj.getKontoId());
            }

            tmpSklepRegulaDok.setSklepRegulaId(tmpRegulaId);
            tmpSklepRegulaDok.setSklepId(aSklepDokument.getSklepId());
            tmpSklepRegulaDok.setSklepDokId(aSklepDokument.getSklepDokId());
            tmpSklepRegulaDok.setCentrRegulaId(tmpCentrRegulaId);
            tmpSklepRegulaDok.setSklepKontoId(tmpKontoId);
            tmpSklepRegulaDok.store(true, aResource, false);

            if ((aSklepDokument.getTypDok() == 21 && aSklepDokument.getOpcja3() == 1)
                    || (aSklepDokument.getTypDok() == 8 && aSklepDokument.getOpcja1() == 4)) {
               if (tmpUdr.hasField("TypReguly") && tmpUdr.getFieldIntegerValue("TypReguly").equals(10)) { //punkty
                  noweDanePktRC = noweDanePktRC.add(tmpSklepRegulaDok.getWartosc());
               }
            }

            //Usunie właściwy rekord z mapy;
            tmpDolPktRC.remove(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                    + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()));

         }

         // Usunięcie niepotwierdzonych reguł z bazy.
         Iterator<Pcm72SklepRegulaDok> tmpIt = tmpDolPktRC.values().iterator();
         Pcm72SklepRegulaDok tmpRemRegulaDok;
         while (tmpIt.hasNext()) {
            tmpRemRegulaDok = tmpIt.next();

            Pcm72SklepRegulaDok.usun(aResource, tmpRemRegulaDok.getSklepId(), tmpRemRegulaDok.getSklepDokId(),
                    tmpRemRegulaDok.getSklepRegulaId(), tmpRemRegulaDok.getKolejnosc(), false);
         }

         if (!czyDataSprzedInicjacjiPunktow(aSklepDokument.getData())) {
            // jeśli dokument ma kontrahenta
            if (aSklepDokument.getSklepKontrId() != null) {
               // Czy dokument może zmieniać punkty lojalnościowe
               if (czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), 
                                                                   aSklepDokument.getOpcja3(), 
                                                                   aSklepDokument.getOpcja1())
                  && !starePunktyRegula.equals(noweDanePktRC)) {
                  
                  Integer tmpKontrId = Pcm72Kontrahent.checkBySklepKontrId(aResource,
                           aSklepDokument.getSklepId(), aSklepDokument.getSklepKontrId(), false);
                  
                  if (tmpKontrId!=null) {

                     boolean bDodacPunktyLoj = czyDodawacPunktyLoj(aResource, 
                             tmpKontrId, aSklepDokument.getData(), aSklepDokument.getParam3());

                     if (bDodacPunktyLoj) {
                        Pcm72Kontrahent.dodajPunkty(aResource, tmpKontrId, noweDanePktRC.subtract(starePunktyRegula), false);
                     } else {
                        // Zmiana początkowego stanu punktów.
                        Pcm72Kontrahent.dodajStanPoczPunktow(aResource, tmpKontrId, noweDanePktRC.subtract(starePunktyRegula), false);
                     }
                  }
               }

            }

         }

      }

   }

   /**
    * Rule types 10 to 17 are the PCM point rules. A null type is never a point rule.
    */
   private boolean czyRegulaPunktowaPcm(Integer aTypReguly) {
      boolean result = false;

      if (aTypReguly!=null) {
         if (( aTypReguly == 10 ) || ( aTypReguly == 11 ) || ( aTypReguly == 12 ) ||
             ( aTypReguly == 13 ) || ( aTypReguly == 14 ) || ( aTypReguly == 15 ) ||
                 ( aTypReguly == 16) || ( aTypReguly == 17))
           result = true;
      }

      return result;
   }

   /**
    * This is the version for loyalty accounts. Points from rules are posted per loyalty account.
    * Document points themselves are only stored and reconciled, and no balance is changed here.
    */
   private void zapiszDokPunktyLojZeSklepuKontaLoj(ISqlDbResource aResource, Pcm72SklepDok aPrevSklepDokument, 
           Pcm72SklepDok aSklepDokument, UdrStruct aData) throws Exception {

      ArrayList<Pcm72SklepDokPunkty> tmpDokPunkty = new ArrayList<Pcm72SklepDokPunkty>();
      // mapa tmpDol zawierająca poprzednie punkty lojalnościowe dokumentu; te nieprzesłane ponownie zostaną usunięte
      HashMap<String, Pcm72SklepDokPunkty> tmpDol = new HashMap<String, Pcm72SklepDokPunkty>();

      int tmpInfoOLojZeSklepu = aPrevSklepDokument != null ? 1 : 0;
      if (tmpInfoOLojZeSklepu != 0)
         tmpDokPunkty = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(aResource,
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);

      boolean bInfoOLojUstawioneDlaCentr = false;

      for (int tmpLicznikRek = 0; tmpLicznikRek < tmpDokPunkty.size(); tmpLicznikRek++) {
         Pcm72SklepDokPunkty tmpDokPunkt;
         tmpDokPunkt = tmpDokPunkty.get(tmpLicznikRek);

         tmpDol.put(tmpDokPunkt.getIdAsHash(), tmpDokPunkt);

         if (tmpDokPunkt.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala)
            bInfoOLojUstawioneDlaCentr = true;
      }

      if (aSklepDokument.getTypDok() == 8 && tmpInfoOLojZeSklepu != 0) {
         // usunięcie dla centrali
         Pcm72SklepDokPunkty.usunPunktyCentralne(aResource,
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);

         bInfoOLojUstawioneDlaCentr = false;
      }

      if (!bInfoOLojUstawioneDlaCentr) { // Rekord dla centrali na dok nie istnieje

         if (aData.hasField("DokPunkty")) { // jest rekord punktów ze sklepu

            UdrTable tmpPunktyDok = aData.getFieldTableValue("DokPunkty");
            UdrStruct tmpUdr;
            for (int tmpLicznikRek = 0; tmpLicznikRek < tmpPunktyDok.getCount(); tmpLicznikRek++) {
               tmpUdr = (UdrStruct) tmpPunktyDok.getValue(tmpLicznikRek);
               Pcm72SklepDokPunkty tmpRekDokPunkt = new Pcm72SklepDokPunkty(tmpUdr);

               tmpRekDokPunkt.setSklepId(aSklepDokument.getSklepId());
               tmpRekDokPunkt.setSklepDokId(aSklepDokument.getSklepDokId());
               tmpRekDokPunkt.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);

               // Zapis punktów, czy to istniejących już czy też nowych.
               tmpRekDokPunkt.store(true, aResource, false);

               //Usunie właściwy rekord z mapy;
               tmpDol.remove(tmpRekDokPunkt.getIdAsHash());
            }
         }

         // Usunięcie niepotwierdzonych punktów z bazy.
         Iterator<Pcm72SklepDokPunkty> tmpIt = tmpDol.values().iterator();
         Pcm72SklepDokPunkty tmpRemDokPunkt;

         while (tmpIt.hasNext()) {
            tmpRemDokPunkt = tmpIt.next();

            Pcm72SklepDokPunkty.usun(aResource, tmpRemDokPunkt.getSklepId(), tmpRemDokPunkt.getSklepDokId(),
                    tmpRemDokPunkt.getTyp(), tmpRemDokPunkt.getGdzie(), false);
         }
      }

      //Reguły dokumentu
      //gdyż mogły wpłynąć na stan punktów konta
      if (aData.hasField("RegulaDok")
              && Pcm72SklepRegulaDok.isExistsTable()
              && !czyDataSprzedInicjacjiPunktow(aSklepDokument.getData())) {

         UdrStruct tmpUdr;
         Pcm72SklepRegulaDok tmpSklepRegulaDok;

         //mapa tmpDolPktRC zawierająca poprzednie reguły dokumentu
         HashMap<String, Pcm72SklepRegulaDok> tmpDolPktRC = new HashMap<String, Pcm72SklepRegulaDok>();

         //mapa zawierająca stary stan punktów
         HashMap<Integer, INumber> tmpStareSklepKontLojSumaPunktow = new HashMap<Integer, INumber>();

         //mapa zawierająca nowy stan punktów
         HashMap<Integer, INumber> tmpNoweSklepKontLojSumaPunktow = new HashMap<Integer, INumber>();

         ArrayList<Pcm72SklepRegulaDok> tmpDokRegulalPunktowe;
         boolean tmpStaraReguldePunktowawPCM = false;

         if (tmpInfoOLojZeSklepu != 0) {

            tmpDokRegulalPunktowe = Pcm72SklepRegulaDok.wczytajDlaDok(aResource, aSklepDokument.getSklepId(), 
                    aSklepDokument.getSklepDokId(), false);
            for (int tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktowe.size(); tmpLicznikRek++) {
               tmpSklepRegulaDok = tmpDokRegulalPunktowe.get(tmpLicznikRek);

               // One old point rule is enough to turn this flag on for the whole document. Type 18
               // counts here even though czyRegulaPunktowaPcm does not accept it.
               if ((czyRegulaPunktowaPcm(tmpSklepRegulaDok.getTypReguly()) || (tmpSklepRegulaDok.getTypReguly() != null && tmpSklepRegulaDok.getTypReguly() == 18 )) && (tmpSklepRegulaDok.getOpcja() == 2 || (tmpSklepRegulaDok.getSklepRegulaId() < 0)))
                  tmpStaraReguldePunktowawPCM = true;

               tmpDolPktRC.put(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                       + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()), tmpSklepRegulaDok);

               //dokument mógł zmieniać punkty 
               if (czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), 
                                                          aSklepDokument.getOpcja3(), 
                                                          aSklepDokument.getOpcja1())) {
                  //Reguła pochodzi z PCM i jest punktowa
                  if ((tmpSklepRegulaDok.getCentrRegulaId() != null) && (czyRegulaPunktowaPcm(tmpSklepRegulaDok.getTypReguly())) && (tmpSklepRegulaDok.getKontoId() != null)) {
                     INumber sumaPunktow = tmpStareSklepKontLojSumaPunktow.get(tmpSklepRegulaDok.getKontoId());
                     if (sumaPunktow == null)
                        sumaPunktow = TNumbersFactory.ZERO;

                     // aPrevSklepDokument is not null here, because this branch only runs when
                     // tmpInfoOLojZeSklepu is 1. Rules of an inactive previous version add 0 to
                     // the old sum, but the account is still entered in the map, so it is still
                     // settled in the correction loop below.
                     if (aPrevSklepDokument.getAktywny() == 1) {
                        sumaPunktow = sumaPunktow.add(tmpSklepRegulaDok.getWartosc());
                     }
                     tmpStareSklepKontLojSumaPunktow.put(tmpSklepRegulaDok.getKontoId(), sumaPunktow);
                  }
               }
            }

         }

         UdrTable tmpDokRegulalPunktoweNowe = aData.getFieldTableValue("RegulaDok");

         //Dla wsparcia wprowadzania punktów w Magazynie
         if (!locIsSklepObslugaKontLoj)
         {
            //Utwórz regułę punktową
            if (aSklepDokument.getTypDok() == 55 && tmpDokRegulalPunktoweNowe.getCount() == 0)
            {
               UdrClosableIterator  reguly = Pcm72Regula.wczytajReguly(aResource, false);
               Integer idReguly = null;
               while (reguly.next()) {
                  Pcm72Regula regula = new Pcm72Regula(reguly.getCurrentValue());
                  if(regula.getTyp() == 14 && regula.getAktywny() != 0) {
                     idReguly = regula.getRegulaId();
                     break;
                  }
               }
               // The iterator is closed after the loop, including when the loop leaves early
               // through break. If next() throws, the iterator is not closed.
               reguly.close();

               if (idReguly != null)
               {
                  TBasicUdrStruct tmpCurrUdrStruct= new TBasicUdrStruct();
                  tmpCurrUdrStruct.addIntegerValue("RegulaId", -1 * idReguly);
                  tmpCurrUdrStruct.addIntegerValue("CentrRegulaId", idReguly);
                  tmpCurrUdrStruct.addIntegerValue("TypReguly", 14);
                  tmpCurrUdrStruct.addIntegerValue("KontoId", null);
                  tmpCurrUdrStruct.addStringValue("Tekst", "");
                  tmpCurrUdrStruct.addBigDecimalValue("Wartosc", aSklepDokument.getNetto().asBigDecimal().negate());
                  tmpCurrUdrStruct.addIntegerValue("Kolejnosc", 1);
                  tmpCurrUdrStruct.addIntegerValue("Opcja", 1);

                  TBaseUdrTable tmpCurrUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                  tmpCurrUdrTable.addElement(tmpCurrUdrStruct);

                  tmpDokRegulalPunktoweNowe = tmpCurrUdrTable;
               }
            }
         }

         for (int tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktoweNowe.getCount(); tmpLicznikRek++) {

            tmpUdr = (UdrStruct) tmpDokRegulalPunktoweNowe.getValue(tmpLicznikRek);
            tmpSklepRegulaDok = new Pcm72SklepRegulaDok(tmpUdr);

            Integer tmpRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("RegulaId"));
            Integer tmpCentrRegulaId = null;
            if (tmpUdr.getFieldObjectValue("CentrRegulaId") != null) {
               tmpCentrRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("CentrRegulaId"));
            }

            boolean tmpRegula = false; //reguła punktowa?
            if (tmpUdr.hasField("TypReguly") && tmpUdr.getFieldObjectValue("TypReguly")!= null) {
               int tyRegulyCentr = tmpUdr.getFieldIntegerValue("TypReguly");
               if (czyRegulaPunktowaPcm(tyRegulyCentr)) {
                  tmpRegula = true;
               }
            }

            //Dla wsparcia wprowadzania punktów w Magazynie
            if (!locIsSklepObslugaKontLoj)
            {
               //Wsparcie programu lojalnościowego dla automatycznej reguły
               if ((aSklepDokument.getTypDok() == 21 && aSklepDokument.getOpcja3() != 0)
                       || (aSklepDokument.getTypDok() == 8 && aSklepDokument.getOpcja1() == 4)) {
                  tmpRegula = true;
                  tmpSklepRegulaDok.setTypReguly(10);
                  tmpSklepRegulaDok.setOpcja(1);
               }
            }

            Integer tmpKontoId = null;
            tmpSklepRegulaDok.setKontoId(tmpKontoId);

            if (tmpUdr.hasField("KontoId") && tmpUdr.getFieldObjectValue("KontoId") != null) {
               tmpKontoId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("KontoId"));
               //konwersja id konta ze sklepu na id w centrali
               Pcm72SklepKontoLoj tmpPcm72SklepKontoLoj;
               tmpPcm72SklepKontoLoj = Pcm72SklepKontoLoj.wczytajWgId(aResource, 
                       aSklepDokument.getSklepId(), tmpKontoId, false);
               if (tmpPcm72SklepKontoLoj != null)
                  tmpSklepRegulaDok.setKontoId(tmpPcm72SklepKontoLoj.getKontoId());
            }

            tmpSklepRegulaDok.setSklepRegulaId(tmpRegulaId);
            tmpSklepRegulaDok.setSklepId(aSklepDokument.getSklepId());
            tmpSklepRegulaDok.setSklepDokId(aSklepDokument.getSklepDokId());
            tmpSklepRegulaDok.setCentrRegulaId(tmpCentrRegulaId);
            tmpSklepRegulaDok.setSklepKontoId(tmpKontoId);

            // When the document already had an old PCM point rule, incoming point rules are
            // neither stored nor counted, so the points from the old rule are not changed or
            // counted twice. Non-point rules are always stored.
            if (!tmpRegula || !tmpStaraReguldePunktowawPCM) {

               // Zapis punktów, czy to istniejących już czy też nowych.
               int tmpKolejnoscStore = tmpSklepRegulaDok.getKolejnosc();
               // The slot search starts at the incoming Kolejnosc and moves up past slots held by
               // old PCM point rules (point type with negative SklepRegulaId or Opcja 2), so those
               // rows are never overwritten. Any other occupant of the slot is overwritten. After
               // 1000 occupied slots the loop ends without setting Kolejnosc, and the record is
               // stored with its incoming value.
               for (int licz = 0; licz < 1000; licz++) {
                  Pcm72SklepRegulaDok tmpSklepRegulaDokSprawa = 
                          tmpDolPktRC.get(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId()) 
                                + ":" + Integer.toString(tmpKolejnoscStore));

                  if (tmpSklepRegulaDokSprawa == null) {
                     // pozycja wolna
                     tmpSklepRegulaDok.setKolejnosc(tmpKolejnoscStore);
                     break;
                  } else {
                     // pozycja zajęta przez regułę, która nie jest starą regułą punktową PCM - zostaje nadpisana
                     if (!czyRegulaPunktowaPcm(tmpSklepRegulaDokSprawa.getTypReguly()) || tmpSklepRegulaDokSprawa.getSklepRegulaId()>=0 && tmpSklepRegulaDokSprawa.getOpcja()!=2) {
                        tmpSklepRegulaDok.setKolejnosc(tmpKolejnoscStore);
                        break;
                     } else {
                        // pozycja zajęta przez starą regułę punktową - szukamy kolejnej
                        tmpKolejnoscStore ++;
                     }
                  }
               }

               tmpSklepRegulaDok.store(true, aResource, false);
            }
            if (!tmpStaraReguldePunktowawPCM && tmpRegula) {

               // każda nowa punktowa reguła musi zmienić punkty lojalnościowe na koncie
               if (czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), 
                                                                   aSklepDokument.getOpcja3(), 
                                                                   aSklepDokument.getOpcja1())) {

                  //Wsparcie programu lojalnościowego dla automatycznej reguły
                  Integer tmpKontoIdAut = tmpSklepRegulaDok.getKontoId();
                  // When the rule has no account, the first account returned for the document's
                  // contractor is used. If the contractor has no accounts, these points are not
                  // counted for any account.
                  if (tmpKontoIdAut == null && !locIsSklepObslugaKontLoj &&
                          aSklepDokument.getSklepKontrId() != null) {
                          Pcm72SklepKontrahent tmpPcm72SklepKontrahent = Pcm72SklepKontrahent.wczytajById(aResource, 
                      aSklepDokument.getSklepId(), aSklepDokument.getSklepKontrId(), false);

                     //Mam lokalny kontrId więc mogę wziąć jego konto
                     if(tmpPcm72SklepKontrahent.getKontrId() != null){
                        ArrayList<Pcm72KontoLoj> prosznyKontrahenci = Pcm72KontoLoj.wczytajKontaDlaKontrId(aResource, 
                      tmpPcm72SklepKontrahent.getKontrId(), true, false);
                        //bierze pierwsze konto kontrahenta
                        if (prosznyKontrahenci.size()>0)
                           tmpKontoIdAut = prosznyKontrahenci.get(0).getKontoId();
                     }
                  }

                  if (tmpKontoIdAut != null) {
                     // suma punktów z reguł dla konta
                     INumber sumaPunktow = tmpNoweSklepKontLojSumaPunktow.get(tmpKontoIdAut);
                     if (sumaPunktow == null)
                        sumaPunktow = TNumbersFactory.ZERO;

                     // Points count only while the incoming document is active, so deactivating it
                     // gives a new sum of 0 and the correction takes the old points back.
                     if (aData.getFieldIntegerValue("Aktywny") == 1) {
                        sumaPunktow = sumaPunktow.add(tmpSklepRegulaDok.getWartosc());
                     }
                     tmpNoweSklepKontLojSumaPunktow.put(tmpKontoIdAut, sumaPunktow);

                  }

               }

            }
            //Usunie właściwy rekord z mapy;
            tmpDolPktRC.remove(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                    + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()));

         }

         // Usunięcie niepotwierdzonych reguł z bazy.
         Iterator<Pcm72SklepRegulaDok> tmpIt = tmpDolPktRC.values().iterator();
         Pcm72SklepRegulaDok tmpRemRegulaDok;

         while (tmpIt.hasNext()) {
            tmpRemRegulaDok = tmpIt.next();

            //Stare reguły punktowe PCM (ujemne id lub opcja 2) zostają w bazie
            if (!czyRegulaPunktowaPcm(tmpRemRegulaDok.getTypReguly()) || tmpRemRegulaDok.getSklepRegulaId()>=0 && tmpRemRegulaDok.getOpcja()!=2)
               {
               Pcm72SklepRegulaDok.usun(aResource, tmpRemRegulaDok.getSklepId(), 
                       tmpRemRegulaDok.getSklepDokId(), tmpRemRegulaDok.getSklepRegulaId(), 
                       tmpRemRegulaDok.getKolejnosc(), false);
            }
         }

         if (!tmpStaraReguldePunktowawPCM
                 &&
                 czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), aSklepDokument.getOpcja3(), aSklepDokument.getOpcja1())) {
            // korekta punktów kont o różnicę między starą a nową sumą
            Iterator<Integer> tmpKontoIds = tmpStareSklepKontLojSumaPunktow.keySet().iterator();
            while (tmpKontoIds.hasNext()) {
               Integer tmpKontoId = tmpKontoIds.next();
               INumber tmpStaraSumaPunktow = tmpStareSklepKontLojSumaPunktow.get(tmpKontoId);
               INumber tmpRemRegulaDokNowaSumaPunktow = tmpNoweSklepKontLojSumaPunktow.get(tmpKontoId);

               // Korekta reguł
               if (tmpRemRegulaDokNowaSumaPunktow == null) {

                  tmpRemRegulaDokNowaSumaPunktow = TNumbersFactory.ZERO;
               }

               if (!tmpStaraSumaPunktow.equals(tmpRemRegulaDokNowaSumaPunktow))
                  Pcm72KontoLoj.dodajPunkty(aResource, tmpKontoId, tmpRemRegulaDokNowaSumaPunktow.subtract(tmpStaraSumaPunktow), false);

               // konto już rozliczone
               tmpNoweSklepKontLojSumaPunktow.remove(tmpKontoId);
            }

            // to co się zostało to teraz nowe punkty konta bo poprzednio ich nie było wcale
            tmpKontoIds = tmpNoweSklepKontLojSumaPunktow.keySet().iterator();
            while (tmpKontoIds.hasNext()) {
               Integer tmpKontoId = tmpKontoIds.next();
               INumber tmpRemRegulaDokNowaSumaPunktow = tmpNoweSklepKontLojSumaPunktow.get(tmpKontoId);
               Pcm72KontoLoj.dodajPunkty(aResource, tmpKontoId, tmpRemRegulaDokNowaSumaPunktow, false);
            }
         }

      }

   }


}
