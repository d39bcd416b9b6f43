package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Wzorzec;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {

   private IEventJournal locLog = null;
   private TPcmReplClientService locClientService = null;
   private TPcmDb locDb = null;
   private Pcm72KontrahentReplikowanePola locKontrReplPola = new Pcm72KontrahentReplikowanePola();
   private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
   private Pcm72TowarReplikowanePola locTowReplPola = new Pcm72TowarReplikowanePola();
   private Pcm72Sklep locSklep = null;
   private IDateTime obecnyCzasImportu = null;
   private Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur locCzyImportWzorcowReceptur = Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.NieZdefiniowana;
   private Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec locCzyImportWzorcowPrzesuniec = Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.NieZdefiniowana;
   private Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych locCzyImportWzorcowZbiorczych = Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.NieZdefiniowana;
   private IDateTime locOstImportWzorcowReceptur = null;
   private boolean locCzyOstatnioWlaczonyImportWzorcow = true;
   private boolean locIsImportRegulPunktowych = false;
   private String locMsgDesc = "";
   private int locUzIdDlaPrzecen = 0;

   //** Wykonywanie zadania

   private void importCentralaCentralHarmonogramowZmianCen(boolean czyAktualizowac) throws Exception {
      if (isStopRequested()) {
         return;
      }

      int hzcCount = 0;

      // The local copy starts at the run-wide import time and is only pushed forward by activated
      // schedules, so obecnyCzasImportu itself is never changed here.
      IDateTime czasImportu = obecnyCzasImportu;
      TBaseUdrTable nrSeryjneSklepow = wczytajNrSeryjneSklepow();
      int maxHarmIdPcm = locDb.odczytajMaxCentrHarmId();

      ArrayList<UdrStruct> hzcList = new ArrayList<UdrStruct>();

      // All schedule headers are read into a list and the iterator closed before any prices are
      // fetched, so the header stream is not held open while further service calls are made per
      // schedule.
      UdrClosableIterator hzcIter = locClientService.readCentralaCentralKolejnyHarmWpis(czasImportu, maxHarmIdPcm, nrSeryjneSklepow);
      while (hzcIter.next()) {

         hzcList.add(hzcIter.getCurrentValue());

      }
      hzcIter.close();

      // Each schedule is processed on its own: prices are fetched in pages, written to a temporary
      // table, and then activated; lastTowId restarts at 0 for every schedule.
      for (int i = 0; i < hzcList.size(); i++) {

         int lastTowId = 0;

         UdrStruct harmWpis = hzcList.get(i);
         int harmId = UdrFactory.getKeyIdAsInt(harmWpis.getFieldObjectValue("HarmId"));

         locLog.logEvent(Level.INFO, locMsgDesc + "Import HZC z centrali central, HarmId = " + harmId);
         // When hzcRozpocznij refuses a schedule it is logged and skipped, but hzcCount is still
         // incremented, so the final total counts skipped schedules too.
         boolean ok = locDb.hzcRozpocznij(harmWpis);
         if (!ok) {
            locLog.logEvent(Level.INFO, locMsgDesc + "Import HZC z centrali central, HarmId = " + harmId + " zostanie pominiety");
         }

         if (ok) {

            int hzcCnt = 0;

            try {

               boolean czyOstatnia = false;
               // Paging loop keyed on TowId: each call asks for prices after lastTowId and the
               // server sets CzyOstatnia on the final page. An empty page that is not marked last
               // leaves lastTowId unchanged and repeats the same request.
               do {
                  UdrStruct wynik = locClientService.readCentralaCentralHarmCeny(harmId, lastTowId, nrSeryjneSklepow);
                  czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                  UdrTable harmCeny = wynik.getFieldTableValue("HarmCeny");
                  if (harmCeny.getCount() > 0) {
                     // Uaktualnij lastTowId
                     lastTowId = UdrFactory.getKeyIdAsInt(((UdrStruct) harmCeny.getValue(harmCeny.getCount() - 1)).getFieldObjectValue("TowId"));
                     hzcCnt += harmCeny.getCount();
                     locDb.hzcCentralaCentralZapiszCenyTmp(harmCeny, czyAktualizowac);
                     locLog.logEvent(Level.INFO, locMsgDesc + hzcCnt + " pozycji HZC");
                  }

                  // Warunek wyjścia w wypadku przerwania importu
                  if (isStopRequested()) {
                     // Returning here leaves the schedule written to the temporary table but not
                     // activated.
                     return;
                  }

               } while (!czyOstatnia);

            } catch (Throwable e) {
               // Błąd ogólny
               locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
               // Any failure, including Error, is logged and rethrown as a checked Exception,
               // which aborts the rest of the schedules.
               throw new Exception(e.getMessage(), e);
            }

            // Aktywacja
            Pcm72HarmWpis pcmHarmWpis = locDb.hzcCentralaCentralAktywuj(harmWpis);
            // czasImportu only moves forward: it takes the later Zmiana of an activated schedule.
            if (pcmHarmWpis != null && pcmHarmWpis.getZmiana().compareTo(czasImportu) > 0) {
               czasImportu = pcmHarmWpis.getZmiana();
            }
         }

         hzcCount++;

      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + hzcCount + " HZC z centrali central");

   }

   private void importFormatowKodowWazonych() throws Exception {
      if (!locKonfigCentrala.czyReplikacjaFormatowKodowWazonych()) {
         return;
      }

      if (isStopRequested()) {
         return;
      }

      int countKodWazony = 0;
      UdrClosableIterator magIter = locClientService.readFormatyKodowWazonych();
      try {

         while (magIter.next()) {

            UdrStruct magSzabKodWazony = magIter.getCurrentValue();
            locDb.zapiszKodWazony(magSzabKodWazony);

            countKodWazony++;

            // Stopping returns early, but the finally block still closes the iterator; the summary
            // log is then skipped.
            if (isStopRequested()) {
               return;
            }

         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Formaty kodów ważonych: " + countKodWazony);

      } finally {
         magIter.close();
      }
   }

   private void importWzorcowReceptur() throws Exception {
      if (isStopRequested()) {
         return;
      }

      // Ustalenie, czy wykonać import

      // Czy import w tym wypadku?
      boolean importuj = false;
      boolean importWzorcowReceptur = false;
      boolean importWzorcowPrzesuniec = false;
      boolean importWzorcowZbiorczych = false;
      if (locCzyImportWzorcowReceptur == Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.Tak
              || (locCzyImportWzorcowReceptur == Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.TakBlokowacWzorceNaSklepie)) {
         // Tak, Tak, ale blokować na sklepie
         importWzorcowReceptur = true;
      }
      // With no separate setting for transfer patterns they follow the recipe decision; an
      // explicit Tak or TakBlokowacWzorceNaSklepie imports them even without recipes.
      if (importWzorcowReceptur && locCzyImportWzorcowPrzesuniec
              == Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.NieZdefiniowana) {
         // Przesunięcia bierz razem z recepturami
         importWzorcowPrzesuniec = true;
      } else if (locCzyImportWzorcowPrzesuniec == Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.Tak
              || locCzyImportWzorcowPrzesuniec == Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.TakBlokowacWzorceNaSklepie) {
         // Jeśli wprost brana jest decyzja import przesunięć,  to niezależnie czy są 
         // wzorce receptur na sklepie
         importWzorcowPrzesuniec = true;
      }
      if (locCzyImportWzorcowZbiorczych == Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.Tak
              || locCzyImportWzorcowZbiorczych == Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.TakBlokowacWzorceNaSklepie) {
         importWzorcowZbiorczych = true;
      }

      // The flag for the previous run also lets the block run once after every kind was switched
      // off, so that run imports nothing and deletes store patterns no longer on the central list.
      if (importWzorcowReceptur || importWzorcowPrzesuniec || importWzorcowZbiorczych
              || locCzyOstatnioWlaczonyImportWzorcow) {

         // Co 2 godziny i zawsze przy włączeniu import wzorców (od razu)
         IDateTime dt = TDateTimeFactory.createDateTime();
         // The first call always imports; later calls import only when more than 120 minutes
         // passed since the last one, e.g. a last import at 10:00 allows the next one after 12:00.
         if (locOstImportWzorcowReceptur != null) {
            if (dt.subtractMinutes(120).compareTo(locOstImportWzorcowReceptur) > 0) {
               importuj = true;
               locOstImportWzorcowReceptur = dt;
               // The flag and timestamp are updated only when an import actually happens, so a
               // switch-off is noticed at the next 2-hour slot.
               locCzyOstatnioWlaczonyImportWzorcow = importWzorcowReceptur || importWzorcowPrzesuniec || importWzorcowZbiorczych;
            }
         } else {
            importuj = true;
            locOstImportWzorcowReceptur = dt;
            locCzyOstatnioWlaczonyImportWzorcow = importWzorcowReceptur || importWzorcowPrzesuniec || importWzorcowZbiorczych;
         }

      }

      if (!importuj) {
         return;
      }

      if (locLog != null) {
         locLog.logEvent(Level.INFO, locMsgDesc + "[importWzorcowReceptur]");
      }

      // Starts with every central pattern on the store; each pattern saved from the central list
      // is removed, and whatever remains is deleted afterwards.
      HashSet<Integer> wzorceObecneNaSklepie = locDb.wczytajCentralneWzorceReceptur();

      int countWzorc = 0;
      UdrClosableIterator kolejnyWzorzecIter = locClientService.readWzorceReceptur(importWzorcowReceptur, importWzorcowPrzesuniec, importWzorcowZbiorczych);
      while (kolejnyWzorzecIter.next()) {

         UdrStruct wzorzecStruct = kolejnyWzorzecIter.getCurrentValue();

         Pcm72Wzorzec pcmWzorzec = locDb.zapiszWzorzecReceptury(wzorzecStruct, locKonfigCentrala);
         // A skipped pattern is not removed from the set, so if it already existed on the store it
         // will be deleted below.
         if (pcmWzorzec == null) {
            int wzid = UdrFactory.getKeyIdAsInt(wzorzecStruct.getFieldObjectValue("WzId"));
            locLog.logEvent(Level.INFO, "Pominieto wzorzec receptury o centralnym WzId=" + wzid);
         } else {
            wzorceObecneNaSklepie.remove(pcmWzorzec.getWzId());
         }

         // Counts every pattern read, saved or skipped.
         countWzorc++;

      }
      kolejnyWzorzecIter.close();

      locLog.logEvent(Level.INFO, locMsgDesc + "Wzorce receptur, zaimportowano: " + countWzorc);

      // Usunięcie ze sklepu wzorców, których nie ma na centrali
      int countUsuniete = 0;
      for (Integer idx : wzorceObecneNaSklepie) {
         locDb.usunWzorzecReceptury(idx);
         countUsuniete++;
      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Wzorce receptur, usunieto: " + countUsuniete);

   }

   private void importRegulRabatowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      UdrClosableIterator it = locClientService.readRegulyRabatowe();

      locDb.zapiszRegulyRabatowe(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Reguły rabatowe");

   }

   private void importNowychRegulRabatowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      int countRegul = 0;
      IDateTime czasPoczatkuImportu = TDateTimeFactory.createDateTime();
      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt nowych regul rabatowych dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readNoweRegulyRabatowe(czasImportu, null);
      try {

         while (it.next()) {

            UdrStruct regulaStruct = it.getCurrentValue();

            boolean czyRegulaDuza = false;

            int typ = regulaStruct.getFieldIntegerValue("Typ");

            int iloscTowarow = regulaStruct.getFieldIntegerValue("IloscTowarow");
            UdrTable regulaTowar = regulaStruct.getFieldTableValue("RegulaTowar");
            // A rule is big when the server sent fewer goods rows than IloscTowarow says it has;
            // such a rule is read again in full below.
            if (iloscTowarow > regulaTowar.getCount()) {
               czyRegulaDuza = true;
            }

            // Reguły tych typów importowane tylko przy imporcie reguł punktowych
            boolean skipImport = false;
            switch (typ) {
               case 15:
               case 16:
               case 17:
               case 18:
                  // Types 10-18 are imported only when point rules are imported; every other type
                  // always goes through.
                  skipImport = (!locIsImportRegulPunktowych);
                  break;
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
                  skipImport = (!locIsImportRegulPunktowych);
                  break;
               default:
                  break;
            }

            if (skipImport) {
               continue;
            }

            if (czyRegulaDuza) {
               // Dodatkowy odczyt reguły
               int regulaId = regulaStruct.getFieldIntegerValue("RegulaId");
               locLog.logEvent(Level.INFO, locMsgDesc + "  Dodatkowy odczyt duzej reguly rabatowej, RegulaId=" + Integer.toString(regulaId));
               // W wywołaniu readNoweRegulyRabatowe należy podać odwołanie do reguły, która
               // przekroczyła limit
               // i wtedy w regulaId powinna być jedna reguła
               UdrClosableIterator it2 = locClientService.readNoweRegulyRabatowe(czasImportu, regulaId);
               // If the second read yields nothing, the truncated rule from the first read is
               // saved instead.
               if (it2.next()) {
                  regulaStruct = it2.getCurrentValue();
               }
               it2.close();
            }
            if (locDb.zapiszNowaReguleRabatowa(regulaStruct) != null) {
               countRegul++;
            }

            // Also true while countRegul is still 0, so skipped or unsaved rules at the start log
            // "0" repeatedly.
            if ((countRegul % 500) == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + countRegul + " nowych reguł rabatowych");
            }

            if (isStopRequested()) {
               return;
            }

         }

         // Usunięcie regul punktowych pcm (niecentralnych)
         if (locIsImportRegulPunktowych) {
            // Runs only when the loop ended normally; a stop request returns before the point
            // rules not refreshed since czasPoczatkuImportu are deleted.
            locDb.usunRegulyPunktowePcmNiecentralne(czasPoczatkuImportu);
         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu nowych reguł rabatowych, zaimportowano: " + countRegul);

      } finally {
         it.close();
      }
   }

   private void importTekstowReklamacji() throws Exception {
      if (isStopRequested()) {
         return;
      }

      UdrClosableIterator it = locClientService.readTekstyReklamacji();

      int zaimportowano = locDb.zapiszTekstyReklamacji(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Teksty reklamacji - zaimportowano tekstow: " + zaimportowano);

   }

   private void importTekstowDokumentow() throws Exception {
      if (isStopRequested()) {
         return;
      }

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt tekstow dokumentow dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readTekstyDokumentow(czasImportu);

      int zaimportowano = locDb.zapiszTekstyDokumentow(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Teksty dokumentow - zaimportowano tekstow: " + zaimportowano);

   }

   private void importRegulPunktowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      UdrClosableIterator it = locClientService.readRegulyPunktowe();

      int zaimportowano = locDb.zapiszRegulyPunktowe(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Reguły punktowe - zaimportowano regul: " + zaimportowano);

   }

   private void importRodzajowStrat() throws Exception {
      if (isStopRequested()) {
         return;
      }

      IDateTime czasImportu = obecnyCzasImportu;

      UdrStruct struct = locClientService.readRodzajeStrat(czasImportu);

      int zaimportowano = locDb.zapiszRodzajeStrat(struct);

      locLog.logEvent(Level.INFO, locMsgDesc + "RodzajeStrat - zaimportowano: " + zaimportowano);

   }

   private void importSkladnikowZestawow() throws Exception {
      if (isStopRequested()) {
         return;
      }

      // Tutaj w zależności od ustawienia należy importować skladniki
      if (locTowReplPola.czyZestGastro() == Pcm72TowarReplikowanePola.W_SKLEPIE) {
         return;
      }

      int countSkladnikZes = 0;

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt skladnikow zestawow dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readSkladnikiZestawow(czasImportu);
      try {

         while (it.next()) {

            UdrStruct skladnikZestawuStruct = it.getCurrentValue();

            boolean tBlokZmian = false;
            if (skladnikZestawuStruct.hasField("TBlokZmian") && skladnikZestawuStruct.getFieldObjectValue("TBlokZmian") != null) {
               // Both lock fields are optional; a missing or null field counts as unlocked, and
               // only the value 1 counts as locked.
               tBlokZmian = (skladnikZestawuStruct.getFieldIntegerValue("TBlokZmian") == 1);
            }
            boolean sfBlokZmian = false;
            if (skladnikZestawuStruct.hasField("SFBlokZmian") && skladnikZestawuStruct.getFieldObjectValue("SFBlokZmian") != null) {
               sfBlokZmian = (skladnikZestawuStruct.getFieldIntegerValue("SFBlokZmian") == 1);
            }

            // Tutaj w zależności od ustawienia należy importować skladniki
            boolean zapiszSkladniki;
            if (locTowReplPola.czyZestGastro() == Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE) {
               zapiszSkladniki = true;
            } else if (locTowReplPola.czyZestGastro() == Pcm72TowarReplikowanePola.W_CENTRALI_GDY_BLOKADY) {
               // Składniki importowane tylko dla produktów z blokadą zmian
               if (tBlokZmian || sfBlokZmian) {
                  zapiszSkladniki = true;
               } else {
                  zapiszSkladniki = false;
               }
            } else {
               zapiszSkladniki = false;
            }

            if (zapiszSkladniki) {
               if (locDb.zapiszSkladnikZestawu(skladnikZestawuStruct) != null) {
                  countSkladnikZes++;
               }

            }

            if ((countSkladnikZes % 500) == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + countSkladnikZes + " skladnikow zestawow");
            }

            if (isStopRequested()) {
               return;
            }

         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu skladnikow zestawow, zaimportowano: " + countSkladnikZes);

      } finally {
         it.close();
      }

   }

   private void importSzablonowMenu() throws Exception {
      if (isStopRequested()) {
         return;
      }

      // With no role set the templates are always imported; role 1 and 0 each have their own
      // switch, and any other role is imported as well.
      if (locSklep.getRola() != null) {
         // Sklep typu franszyzowy?
         if (locSklep.getRola().intValue() == 1) {
            if (!locKonfigCentrala.czyReplikacjaSzabMenDoFranszyzowych()) {
               return;
            }
            // Sklep typu własny?
         } else if (locSklep.getRola().intValue() == 0) {
            if (!locKonfigCentrala.czyReplikacjaSzabMenDoWlasnych()) {
               return;
            }
         }
      }

      UdrClosableIterator it = locClientService.readSzablonyMenu();

      locDb.zapiszSzablonyMenu(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Szablony menu");

   }

   private void importRozliczenCentralnych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      int countRozlicz = 0;

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt rozliczen centralnych zestawow dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readRozliczeniaCentralne(czasImportu);
      try {

         while (it.next()) {

            UdrStruct rozliczStruct = it.getCurrentValue();

            locDb.zapiszRozliczenieCentralne(rozliczStruct);
            countRozlicz++;
            if (countRozlicz % 500 == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + countRozlicz + " rozliczen centralnych");
            }

            if (isStopRequested()) {
               return;
            }

         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu rozliczen centralnych, zaimportowano: " + countRozlicz);

      } finally {
         it.close();
      }

   }

   private void importCentralnychWyciagowBankowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt centralnych wyciagow bankowych");

      UdrStruct wyciagiBankStruct = locClientService.readCentralneWyciagiBankowe();

      try {

         UdrTable wyciagiBlock = wyciagiBankStruct.getFieldTableValue("Wyciagi");
         for (int i = 0; i < wyciagiBlock.getCount(); i++) {

            UdrStruct wyciagStruct = (UdrStruct) wyciagiBlock.getValue(i);

            locDb.zapiszCentralnyWyciagBankowy(wyciagStruct);

            // Logs before the first statement (i = 0) and then every 50, so the number printed
            // lags the rows already saved by one.
            if (i % 50 == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + i + " centralnych wyciagow bankowych");
            }

            if (isStopRequested()) {
               return;
            }

         }

         // Reports the size of the whole block, not the number saved.
         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu centralnych wyciagow bankowych, zaimportowano: " + wyciagiBlock.getCount());

      } catch (Throwable e) {
         // The stop-request return above skips this summary; any failure is rethrown as a checked
         // Exception.
         throw new Exception(e.getMessage(), e);
      }

   }

   private void importKontraktow() throws Exception {
      if (isStopRequested()) {
         return;
      }

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt kontraktow centralnych dla Zmiana > " + czasImportu.toString());

      ArrayList<UdrStruct> kontraktList = new ArrayList<UdrStruct>();

      // Headers are collected and the iterator closed first, because each contract then needs its
      // own readDok and readPozDok calls.
      UdrClosableIterator it = locClientService.readKontrakty(czasImportu);
      while (it.next()) {

         kontraktList.add(it.getCurrentValue());

      }
      it.close();

      for (int k = 0; k < kontraktList.size(); k++) {

         UdrStruct dokStruct = kontraktList.get(k);
         int centrDokId = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("DokId"));
         int iloscPoz = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("IloscPoz"));
         int typDok = dokStruct.getFieldIntegerValue("TypDok");

         String docName = "?";
         // Types other than 86 and 116 are still imported, and only their log name shows as "?".
         switch (typDok) {
            case 86:
               docName = "Kontraktu";
               break;
            case 116:
               docName = "Cennika";
               break;
         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Import " + docName + ", CentrDokId = " + centrDokId + ", IloscPoz=" + iloscPoz);
         try {

            // Pobranie dok -------------------------------------------------------
            UdrStruct dokTowStruct = locClientService.readDok(centrDokId, true);
            // The contractor is saved before the document so that the document can refer to it.
            if (dokTowStruct.hasField("Kontrahent")) {
               UdrStruct kontrahentStruct = dokTowStruct.getFieldStructValue("Kontrahent");
               locDb.zapiszKontrahenta(kontrahentStruct, locKontrReplPola, locKonfigCentrala, true);
            }
            UdrStruct dokStruct2 = dokTowStruct.getFieldStructValue("Dok");
            Pcm72Dok pcmDok = locDb.zapiszDokZCentrali(dokStruct2, locUzIdDlaPrzecen);

            // A null result means the document was not saved here, so its lines are not read.
            if (pcmDok != null) {

               UdrClosableIterator poz = locClientService.readPozDok(centrDokId);
               while (poz.next()) {

                  UdrStruct pozStruct = poz.getCurrentValue();
                  locDb.zapiszPozDokZCentrali(pcmDok.getDokid(), pozStruct);

                  if (isStopRequested()) {
                     // A stop here leaves the document without its lines written and without the
                     // closing step, and the poz iterator is not closed.
                     return;
                  }

               }
               poz.close();

               // Zakończenie zapisu dokumentu
               locDb.zapiszKoniecDokZeSklepu(pcmDok.getDokid(), dokStruct2);

            }

         } catch (Throwable e) {
            // Błąd ogólny
            locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
            // The first failing contract stops the whole import; later contracts are not tried.
            throw new Exception(e.getMessage(), e);
         }

         if (isStopRequested()) {
            return;
         }

      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + kontraktList.size() + " Kontraktow");

   }

}
