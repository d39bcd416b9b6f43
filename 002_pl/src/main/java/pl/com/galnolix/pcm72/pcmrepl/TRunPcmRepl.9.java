package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.CzyFranszyzaMniejDanych;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.NadpisywanieDatyZmStVat;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.NarzucacRole;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

class TRunPcmRepl implements Runnable {
  private IEventJournal locLog = null;
  private TPcmReplClientService locClientService = null;
  private TPcmDb locDb = null;
  
  private UdrTable locPolaKonfig = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
  private UdrTable locDodatkiDoWynagrodzenia = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
  private String locKonfigWysylki = "";
  private String locKonfigKurierzy = "";
  private String locKonfigWojewodztwa = "";
  private UdrTable locPowodyKorektyDok = null;  
  
  private Pcm72KontrahentReplikowanePola locKontrReplPola = new Pcm72KontrahentReplikowanePola();
  private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
  private Pcm72Sklep locSklep = null;
  private String locSpecjalneBlokadyWSklepie = null;
  private CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = CzyFranszyzaMniejDanych.Nie;
  private boolean locCzyImportDodatkowDoWynagrodzen = false;
  private boolean locIsImportStarychRegulLojalnosciowych = false;
  private NadpisywanieDatyZmStVat locCzyNadpisywanieDatyZmStVat = NadpisywanieDatyZmStVat.Nigdy;
  private String locDataZmStVatZCentrali = "";
  
  private String locMsgDesc = "";  

  
  
  //zapisywanie parametrw z centrali ktorych sie nie kategoryzuje do jakis typow
  private void zapiszParametryZCentrali(Pcm72KonfigCentrala pKonfig) {
    TBasicUdrStruct lParams = new TBasicUdrStruct();

    lParams.addBigDecimalValue("MarginesProcBlokCenyZak",
            pKonfig.getMarginesBlokCenyZakProc().asBigDecimal());
    lParams.addBigDecimalValue("MarginesPLNBlokCenyZak",
            pKonfig.getMarginesBlokCenyZakPLN().asBigDecimal());

    if (pKonfig.czyReplikacjaWzorcowPrzesuniec() == ReplikacjaWzorcowPrzesuniec.TakBlokowacWzorceNaSklepie) {
      lParams.addIntegerValue("BlokadaWzorcowPrzesuniec", 1);
    } else {
      lParams.addIntegerValue("BlokadaWzorcowPrzesuniec", 0);
    }
    if (pKonfig.czyReplikacjaWzorcowReceptur() == ReplikacjaWzorcowReceptur.TakBlokowacWzorceNaSklepie) {
      lParams.addIntegerValue("BlokadaWzorcowReceptur", 1);
    } else {
      lParams.addIntegerValue("BlokadaWzorcowReceptur", 0);
    }
    if (pKonfig.czyReplikacjaWzorcowZbiorczych() == ReplikacjaWzorcowZbiorczych.TakBlokowacWzorceNaSklepie) {
      lParams.addIntegerValue("BlokadaWzorcowZbiorczychReceptur", 1);
    } else {
      lParams.addIntegerValue("BlokadaWzorcowZbiorczychReceptur", 0);
    }
    if (pKonfig.czyNarzucacWzorceGrupowegoGenReceptur()) {
      lParams.addIntegerValue("NarzucacWzorceGrupowegoGenReceptur", 1);
    } else {
      lParams.addIntegerValue("NarzucacWzorceGrupowegoGenReceptur", 0);
    }
    if (pKonfig.czyDokumentyPrzesuniecTylkoZWzorca()) {
      lParams.addIntegerValue("DokPrzesunieciaTylkoWzorce", 1);
    } else {
      lParams.addIntegerValue("DokPrzesunieciaTylkoWzorce", 0);
    }
    if (pKonfig.czyCentralnaObslugaReklamacji()) {
      lParams.addIntegerValue("CentralnaObslugaReklamacji", 1);
    } else {
      lParams.addIntegerValue("CentralnaObslugaReklamacji", 0);
    }  
    if (pKonfig.czyReplikacjaStalychTekstowDokumentow()) {
      lParams.addIntegerValue("StaleTekstyDokZCentrali", 1);
    } else {
      lParams.addIntegerValue("StaleTekstyDokZCentrali", 0);
    }
    if (pKonfig.czyReplikacjaRegulPunktowych()) {
      lParams.addIntegerValue("ReplikacjaRegulPunktowych", 1);
    } else {
      lParams.addIntegerValue("ReplikacjaRegulPunktowych", 0);
    } 
    if (pKonfig.czyWyborWSklepachReplikowanychTypowDok()) {
      lParams.addIntegerValue("WyborWSklepieReplikowanychTypowDok", 1);
    } else {
      lParams.addIntegerValue("WyborWSklepieReplikowanychTypowDok", 0);
    }      
    
    if (pKonfig.czyWSklepachWolnoDodawacKodyEAN()) {
      lParams.addIntegerValue("WolnoDodawacKodyEAN", 1);
    } else {
      lParams.addIntegerValue("WolnoDodawacKodyEAN", 0);
    }
    if (pKonfig.czyWSklepachWolnoDodawacKodyWazone()) {
      lParams.addIntegerValue("WolnoDodawacKodyWazone", 1);
    } else {
      lParams.addIntegerValue("WolnoDodawacKodyWazone", 0);
    }  
    if (pKonfig.czyWSklepachWolnoDodawacKodyInne()) {
      lParams.addIntegerValue("WolnoDodawacKodyInne", 1);
    } else {
      lParams.addIntegerValue("WolnoDodawacKodyInne", 0);
    }  
    if (pKonfig.czyHZCPromocjaWSklepachZnosiBlokadeCenSp()) {
      lParams.addIntegerValue("HZCPromocjaWSklepieZnosiBlokadeCenSp", 1);
    } else {
      lParams.addIntegerValue("HZCPromocjaWSklepieZnosiBlokadeCenSp", 0);
    }     

    
   
    //parametry z centrali zwiazane z systemem lojalnosci
    
    //czy istnieja stare regul punktowe replikowane jako oddzielne tabele
    if(locIsImportStarychRegulLojalnosciowych)  
        lParams.addIntegerValue("RabatyLojalnoscioweWCentrali", 1);
    else
        lParams.addIntegerValue("RabatyLojalnoscioweWCentrali", 0);
        
    //sumowanie punktow na poziomie karty klienta    
    if (pKonfig.czySumowaniePunktowWCentrali()) {
      lParams.addIntegerValue("SumowaniePunktowWCentrali", 1);
    } else {
      lParams.addIntegerValue("SumowaniePunktowWCentrali", 0);
    }
    
    // NaliczaniePktLojWCentrali is written only when the database supports loyalty accounts;
    // otherwise the key is omitted rather than set to 0.
    if (locDb.czyJestObslugaKontLoj()) {
      //wystawianie pkt lojalnosciowych w sklepie
      if (pKonfig.czyNaliczaniePunktowWCentrali()) {
        lParams.addIntegerValue("NaliczaniePktLojWCentrali", 1);
      } else {
        lParams.addIntegerValue("NaliczaniePktLojWCentrali", 0);
      }
    }
    
    
    if (pKonfig.czyNarzucacSklepomBlokadeWydrukuEtykiet()) {
      lParams.addIntegerValue("NarzucacSklepomBlokadeWydrukuEtykiet", 1);
    } else {
      lParams.addIntegerValue("NarzucacSklepomBlokadeWydrukuEtykiet", 0);
    }       
    if (pKonfig.czyNarzucacSklepomZapasGenZamAsort()) {
      lParams.addIntegerValue("NarzucacSklepomZapasGenZamAsort", 1);
    } else {
      lParams.addIntegerValue("NarzucacSklepomZapasGenZamAsort", 0);
    }

    //inne parametry
    if (pKonfig.czyNarzucacSklepomStraty()) {
      lParams.addIntegerValue("NarzucacSklepomStraty", 1);
    } else {
      lParams.addIntegerValue("NarzucacSklepomStraty", 0);
    }
    
    if(pKonfig.czyNarzucacJmNaSklepy())
        lParams.addIntegerValue("NarzucacSklepomJednostkiMiary", 1);
    else
        lParams.addIntegerValue("NarzucacSklepomJednostkiMiary", 0);
    
    if(pKonfig.czyNarzucacDodatkiDoWynagrodzen())
        lParams.addIntegerValue("NarzucacDodatkiDoWynagrodzen", 1);
    else
        lParams.addIntegerValue("NarzucacDodatkiDoWynagrodzen", 0);
    
    if(pKonfig.czyNarzucacBankiIKontaBankowe())
        lParams.addIntegerValue("NarzucacBankiIKontaBankowe", 1);
    else
        lParams.addIntegerValue("NarzucacBankiIKontaBankowe", 0);
    
    if(pKonfig.czyNarzucacProwizjeIOdsetki())
        lParams.addIntegerValue("NarzucacProwizjeIOdsetki", 1);
    else
        lParams.addIntegerValue("NarzucacProwizjeIOdsetki", 0);
    
    lParams.addIntegerValue("NarzucacSklepomUzycieZapasuZAsort", pKonfig.czyNarzucacSklepomUzycieZapasuZAsort());
    
    lParams.addIntegerValue("NarzucacWymuszanieZmianyHaslaUz", pKonfig.getNarzucacWymuszanieZmianyHaslaUz());
    
    lParams.addIntegerValue("StaleTekstyDokParamZCentrali", pKonfig.getTekstyDodatkowe());
    lParams.addStringValue("SpecjalneBlokadyWSklepie", locSpecjalneBlokadyWSklepie);
    
    //czy centrala narzuca wartosci kontroli statusu do zamowien
    lParams.addIntegerValue("NarzucacSklepomKontroleStatusuDoZam", pKonfig.getNarzucacSklepomKontroleStatusuDoZam());

    lParams.addIntegerValue("NarzucacSklepomCzasAlarmuReplikacji", pKonfig.getNarzucacSklepomCzasAlarmuReplikacji());

    lParams.addIntegerValue("NarzucacSklepomUzywanieAlarmuReplikacji", pKonfig.getNarzucacSklepomUzywanieAlarmuReplikacji());
      
    //koniec okresu zamknietego - nie zapisywany gdy ustawiona jest obsluga partii lub fifo
    String lKonOkr = pKonfig.getDataOkresuZamknietegoNaSklepach().trim();
    // The closed-period end date is written only when it is non-blank and the store uses neither
    // batch tracking nor FIFO cost settlement; otherwise the key is left out of the parameter set
    // entirely, so an earlier stored value is not overwritten here.
    if((lKonOkr.length()>0) && (locDb.czyJestObslugaPartii()==false) && (locDb.czyRozliczeniaWgCenyFifo()==false))
        lParams.addStringValue("KoniecOkresuZamknietego", lKonOkr);

    lParams.addIntegerValue("ReplikowacMniejDanychDoCentrali", locOgraniczenieImportuDoTowCKU.getValue());
    
    // Each of the four override flags below follows the same rule: 1 when the setting applies to
    // all stores, or when it targets exactly this store's role. Example: setting
    // Tak_TylkoNaSklepyWlasne with role 0 gives 1, with role 1 gives 0.
    int lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 1) && (locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 0) && (locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacUzytkownikowNaSklepy", lNadpisz);
    
    lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 1) && (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 0) && (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacRoleUzytkownikow", lNadpisz);
    
    lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 1) && (locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 0) && (locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacPasekNarzedziowy", lNadpisz);    
    

    lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacRoleKasjerow() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 1) && (locKonfigCentrala.czyNarzucacRoleKasjerow() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == 0) && (locKonfigCentrala.czyNarzucacRoleKasjerow() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacRoleKasjerow", lNadpisz);       

    // The auto-logout override is 1 when any entry named GlobalOverride (case ignored) parses to a
    // non-zero integer. Unparsable values are ignored, so "abc" counts as 0 and does not abort the
    // save.
    int lNadpiszAutoLogout = 0;
    {
      Pcm72Konfig[] autoLogout = pKonfig.getAutoLogout();
      for (int i = 0; i < autoLogout.length; i++) {
        if (autoLogout[i].getParNazwa().equalsIgnoreCase("GlobalOverride")) {
          try {
            int lIntWartosc = Integer.parseInt(autoLogout[i].getParWartosc());
            if(lIntWartosc!=0)
                lNadpiszAutoLogout = 1;
          } catch (Throwable th) {
          }
        }
      }
      lParams.addIntegerValue("NarzucacUstawieniaAutoLogout", lNadpiszAutoLogout);
    }    
    
    
    // JakaBlokadaMarzy and ReplikacjaSzablonowMenu are set only for role 0 or 1; for a null or
    // other role both keys are absent. A blocking mode outside the two listed cases also leaves
    // JakaBlokadaMarzy unset.
    if (locSklep.getRola() != null) {
      if (locSklep.getRola() == 1) {
        switch (pKonfig.jakieDzialanieBlokadyFranszyza()) {
          case TylkoBlokujeMarze:
            lParams.addIntegerValue("JakaBlokadaMarzy", 0);
            break;

          case BlokujeMarzeNarzucaCenySp:
            lParams.addIntegerValue("JakaBlokadaMarzy", 1);
            break;      
        }
        if (pKonfig.czyReplikacjaSzabMenDoFranszyzowych()) {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 1);
        } else {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 0);
        }          
      } else if (locSklep.getRola() == 0) {
        switch (pKonfig.jakieDzialanieBlokadyWlasne()) {
          case TylkoBlokujeMarze:
            lParams.addIntegerValue("JakaBlokadaMarzy", 0);
            break;

          case BlokujeMarzeNarzucaCenySp:
            lParams.addIntegerValue("JakaBlokadaMarzy", 1);
            break;      
        }   
        if (pKonfig.czyReplikacjaSzabMenDoWlasnych()) {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 1);
        } else {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 0);
        }            
      }
    }

    // lNadpisz is reused here for the password-settings override and must hold that value when the
    // saves below run, since it decides whether getUserPwdCfg is written. Moving another flag
    // computation after this loop would change that decision.
    lNadpisz = 0;
    Pcm72Konfig[] tmpCfg = pKonfig.getUserPwdCfg();
    for (int i = 0; i < tmpCfg.length; i++) {
      Pcm72Konfig tmpKonfig = tmpCfg[i];

      if (tmpKonfig.getParNazwa().equalsIgnoreCase("GlobalOverride")) {
        try {
          int lIntWartosc = Integer.parseInt(tmpKonfig.getParWartosc());
          if(lIntWartosc!=0)
              lNadpisz = 1;
        } catch (Throwable th) {
        }
      }
    }
    lParams.addIntegerValue("NarzucacUstawieniaHaselUz", lNadpisz);

    // Commands are saved before the configuration tables, courier, shipping and VAT-date settings.
    // Salary additions are written only when their import was enabled.
    locDb.zapiszPoleceniaZCentrali(lParams);
    locDb.zapiszKonfigZCentrali(locPolaKonfig);
    if(locCzyImportDodatkowDoWynagrodzen==true)
        locDb.zapiszDodatkiDoWynagrodzeniaZCentrali(locDodatkiDoWynagrodzenia);
    
    locDb.zapiszKonfigKurierzyZCentrali(locKonfigKurierzy, locKontrReplPola.czyDaneLogistyczne());
    locDb.zapiszKonfigWysylkiZCentrali(locKonfigWysylki, locKontrReplPola.czyDaneLogistyczne());
    locDb.zapiszDateZmianyStVatZCentrali(locDataZmStVatZCentrali, locCzyNadpisywanieDatyZmStVat);
    
    //zapisywanie ustawien z overridami 
    if (lNadpiszAutoLogout == 1) {
      locDb.zapiszKonfigGlobalOverrideZCentrali(pKonfig.getAutoLogout());
    }
    if (lNadpisz == 1) {
      locDb.zapiszKonfigGlobalOverrideZCentrali(pKonfig.getUserPwdCfg());
    }
    // Document correction reasons stay null unless they were received, in which case nothing is
    // written.
    if(locPowodyKorektyDok!=null)
    {
        locDb.zapiszPowodyKorektDok(locPowodyKorektyDok);
    }
    
    locDb.zapiszKonfigWojewodztwaZCentrali(locKonfigWojewodztwa, true);
  }  

  /**
   * Each import returns at once if a stop was requested. The asset loop also checks after every
   * record, so a stop leaves a partial import and skips the count log; the finally block still
   * closes the iterator.
   */
  private void importAsortymentow() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
    int lRecNr = 0;
    UdrClosableIterator lAsortDataIt = locClientService.readAsortymenty();
    
    try
    {
        while(lAsortDataIt.next() == true)
        {
            lRecNr++;
            UdrStruct lTowar = lAsortDataIt.getCurrentValue();
            
            locDb.zapiszAsortyment(lTowar, locKonfigCentrala);

            if (isStopRequested()) {
              return;
            }            
        }

        locLog.logEvent(Level.INFO, locMsgDesc +"Asortymenty: " + lRecNr);       
    }
    finally//zamykaj iterator zawsze
    {
        lAsortDataIt.close();
    }
  }

  private void importJednMiary() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
    int lRecNr = 0;
    UdrClosableIterator lJMDataIt = locClientService.readJednMiary();
    
    try
    {
        // Unlike the asset import, this loop does not check for a stop request between records.
        while (lJMDataIt.next()) {
          lRecNr++;
          UdrStruct lTowarJm = lJMDataIt.getCurrentValue();

          locDb.zapiszJM(lTowarJm);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Jednostki miary: " + lRecNr);       
    }
    finally //zawsze zamykaj iterator
    {
        lJMDataIt.close();
    }
  }

  private void importStawekVat() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
   
    UdrClosableIterator lVatStawkiIt = locClientService.readStawkiVat();        

    // The VAT-rate iterator is handed to the database layer, which returns the count that is
    // logged.
    int lStVatCnt = locDb.zapiszStawkiVat(lVatStawkiIt);
    
    locLog.logEvent(Level.INFO, locMsgDesc + "Stawki vat: " + lStVatCnt);    
  }

 
  private void importWalut() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
    int lRecNr = 0;
    // Currencies are imported only when exchange-rate replication is enabled at head office.
    if(locKonfigCentrala.czyReplikacjaKursowWalut()) //uzaleznienie od konfiguracji
    {
        {
            UdrClosableIterator lWalutyDataIt = locClientService.readWaluty();
            
            try
            {
                while (lWalutyDataIt.next()) {
                  lRecNr++;
                  UdrStruct lWaluta = lWalutyDataIt.getCurrentValue();

                  locDb.zapiszWalute(lWaluta);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Waluty: " + lRecNr);
            }
            finally
            {
                lWalutyDataIt.close();
            }
        }

        // Rate history is read only if the local rate table exists and the history setting is
        // positive. That setting is passed both to the reader and to the save.
        if(locDb.isIstniejeTablicaKursWaluty()==true && locKonfigCentrala.replikacjaHistoriiKursowWalut()>0)
        {
            int lHistKurs = locKonfigCentrala.replikacjaHistoriiKursowWalut();

            UdrClosableIterator lRecs = locClientService.readKursWaluty(lHistKurs);

            try
            {
                // All rates are collected first and saved in one call, so the whole history is
                // held in memory.
                ArrayList<UdrStruct> lKursyWalutList = new ArrayList<UdrStruct>();
                while (lRecs.next()) 
                {
                    lKursyWalutList.add(lRecs.getCurrentValue());
                }

                locDb.zapiszKursWaluty(lHistKurs, lKursyWalutList);
                locLog.logEvent(Level.INFO, locMsgDesc + "Kursy Walut: " + lKursyWalutList.size());
            }
            finally //zawsze zamknij iterator
            {
                lRecs.close();
            }
        }
        else
        {
            locLog.logEvent(Level.INFO, locMsgDesc + "Import kursow walut wylaczony w konfiguracji");
        }
     }
    else
    {
        locLog.logEvent(Level.INFO, locMsgDesc + "Import walut wylaczony w konfiguracji centrali");
    }
  }
  
  private void importKrajow() throws Exception
  {
      if (isStopRequested()) 
      {
          return;
      } 
      
      int lRecNr = 0;
      // Countries are gated by the same exchange-rate replication flag as currencies; when it is
      // off, no countries are imported.
      if(locKonfigCentrala.czyReplikacjaKursowWalut()) //uzaleznienie od konfiguracji
      {
            UdrStruct lParams = locClientService.readKraje();
             
            UdrTable lKrajeData = lParams.getFieldTableValue("Kraje");
            try {
              for (int i = 0; i < lKrajeData.getCount(); i++) {
                lRecNr++;
                UdrStruct lKraj = (UdrStruct)lKrajeData.getValue(i);
                
                locDb.zapiszKraj(lKraj);
              }

              locLog.logEvent(Level.INFO, locMsgDesc + "Kraje: " + lRecNr);            
            } catch (Throwable th) {
              throw new Exception(th.getMessage(), th);
            }
      }
      else
      {
          locLog.logEvent(Level.INFO, locMsgDesc + "Import krajow wylaczony w konfiguracji centrali");
      }
  }
  
  private void importFormPlatnosciPcm() throws Exception
  {
    if (isStopRequested()) {
      return;
    }  
    

    int lRecNr = 0;
    UdrClosableIterator lFormyPlatnIt = locClientService.readFormyPlatnosciPcm();
    
    try
    {
        while (lFormyPlatnIt.next()) {
          lRecNr++;
          UdrStruct lFormaPlatn = lFormyPlatnIt.getCurrentValue();

          locDb.zapiszFormePlatnosciPcm(lFormaPlatn);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Formy platno\u015bci Pcm: " + lRecNr);           
    }
    finally
    {
        lFormyPlatnIt.close();
    }
  }   
}
